// Stand-in for the work item component's wiki markup transformer: the resolver of variables through the auditable items.
package com.ibm.team.workitem.common.internal.wiki.transformer;

import com.ibm.team.workitem.common.IAuditableCommon;

/**
 * Resolves the variables of a text through the repository's auditable items; the stand-in's
 * markup has no variables, so nothing is asked of it.
 */
public class AuditableCommonVariableResolver {

	public AuditableCommonVariableResolver(IAuditableCommon auditableCommon) {
	}
}
