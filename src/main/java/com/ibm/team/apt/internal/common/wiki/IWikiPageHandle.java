package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to a wiki page.
 */
public interface IWikiPageHandle extends IAuditableHandle {
}
