// Stand-in for the team platform's permission service: the repository groups of the user.
package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.PermissionDeniedException;

public interface IPermissionService {

	/** Throws PermissionDeniedException unless the user of the current request is in the repository group. */
	void assertPermission(String group) throws PermissionDeniedException;
}
