package com.ibm.team.apt.common.resource;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to a contributor's resource details.
 */
public interface IContributorResourceDetailsHandle extends IAuditableHandle {
}
