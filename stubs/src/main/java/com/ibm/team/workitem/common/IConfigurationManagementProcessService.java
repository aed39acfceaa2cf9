// Stand-in for the work item component's service of the configuration management settings of a process (handed on to OSLC link resources).
package com.ibm.team.workitem.common;

public interface IConfigurationManagementProcessService {
}
