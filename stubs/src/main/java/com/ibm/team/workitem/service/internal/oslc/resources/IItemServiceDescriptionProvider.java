// Stand-in for the work item component's OSLC provider of a domain's service description, declared in plugin.xml (see ServiceProviderResource).
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.process.common.IProjectArea;

public interface IItemServiceDescriptionProvider {

	/** The description for the project area; identifier and version are those of the declaration. */
	IItemServiceDescription getServiceDescription(IProjectArea projectArea, String itemIdentifier, String version);
}
