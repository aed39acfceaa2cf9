// Stand-in for the work item component's constants of product line engineering: link types that take a configuration.
package com.ibm.team.workitem.api.common;

public final class PLEConstants {

	/** The link types from work items to artifacts that live in a configuration. */
	public static final String[] PLE_WORKITEM_LINK_TYPES = {
		"com.ibm.team.workitem.linktype.implementsRequirement", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.affectsRequirement", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.elaboratedBy", //$NON-NLS-1$
		"com.ibm.team.workitem.linktype.testedByTestCase" //$NON-NLS-1$
	};

	private PLEConstants() {
	}
}
