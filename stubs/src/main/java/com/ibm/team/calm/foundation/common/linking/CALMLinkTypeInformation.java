// Stand-in for the CALM foundation's facts about a link type whose targets live on other servers.
package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.links.common.registry.ILinkType;

public final class CALMLinkTypeInformation {

	private final ILinkType fLinkType;
	private final String fTargetResourceId;
	private final OSLCResourceDescription fTargetDescription;

	public CALMLinkTypeInformation(ILinkType linkType, String targetResourceId, OSLCResourceDescription targetDescription) {
		fLinkType = linkType;
		fTargetResourceId = targetResourceId;
		fTargetDescription = targetDescription;
	}

	public ILinkType getItemLinkType() {
		return fLinkType;
	}

	public String getItemLinkTypeId() {
		return fLinkType.getLinkTypeId();
	}

	/** The kind of the target resources, a qualified name of the planning UI's item types. */
	public String getTargetResourceId() {
		return fTargetResourceId;
	}

	/** The pickers of the target resources' provider, or null. */
	public OSLCResourceDescription getTargetResourceDescription() {
		return fTargetDescription;
	}
}
