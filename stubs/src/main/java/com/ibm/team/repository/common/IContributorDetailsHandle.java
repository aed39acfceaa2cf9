// Stand-in for the team platform's reference to a user's details.
package com.ibm.team.repository.common;

public interface IContributorDetailsHandle extends IAuditableHandle {
}
