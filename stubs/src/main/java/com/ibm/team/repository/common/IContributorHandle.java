// Stand-in for the team platform's reference to a user.
package com.ibm.team.repository.common;

public interface IContributorHandle extends IAuditableHandle {
}
