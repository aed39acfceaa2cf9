// Stand-in for the work item component's server query service (handed on to the OSLC tracked resource sets).
package com.ibm.team.workitem.service;

public interface IQueryServer {
}
