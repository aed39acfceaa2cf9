// Stand-in for the CALM foundation's registry of CALM link types: those whose declared target has a calmResource (see standin.Links).
package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.links.common.registry.ILinkType;

import standin.Links;

public final class CALMLinkTypeInformationRegistry {

	private CALMLinkTypeInformationRegistry() {
	}

	/** The information of a CALM link type; null for any other link type or null. */
	public static CALMLinkTypeInformation getLinkTypeInformation(ILinkType linkType) {
		if (linkType == null || !(linkType.getTargetEndPointDescriptor() instanceof Links.EndPoint)) {
			return null;
		}
		Links.EndPoint target = (Links.EndPoint) linkType.getTargetEndPointDescriptor();
		String resource = target.attribute("calmResource"); //$NON-NLS-1$
		if (resource.isEmpty()) {
			return null;
		}
		OSLCResourceDescription description = new OSLCResourceDescription(Boolean.parseBoolean(target.attribute("creationDialog")), //$NON-NLS-1$
				Boolean.parseBoolean(target.attribute("selectionDialog"))); //$NON-NLS-1$
		return new CALMLinkTypeInformation(linkType, resource, description);
	}
}
