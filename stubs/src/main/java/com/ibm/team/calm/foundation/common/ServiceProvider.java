// Stand-in for the CALM foundation's provider of the resources of a CALM link type, associated with a project.
package com.ibm.team.calm.foundation.common;

import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.links.common.ILinkHandle;

public final class ServiceProvider {

	private final CALMLinkTypeInformation fLinkTypeInfo;
	private final String fProviderName;
	private final String fProviderServiceUrl;
	private final ILinkHandle fProjectLink;

	public ServiceProvider(CALMLinkTypeInformation linkTypeInfo, String providerName, String providerServiceUrl, ILinkHandle projectLink) {
		fLinkTypeInfo = linkTypeInfo;
		fProviderName = providerName;
		fProviderServiceUrl = providerServiceUrl;
		fProjectLink = projectLink;
	}

	public CALMLinkTypeInformation getLinkTypeInfo() {
		return fLinkTypeInfo;
	}

	public String getProviderName() {
		return fProviderName;
	}

	/** The URL of the provider's service document. */
	public String getProviderServiceUrl() {
		return fProviderServiceUrl;
	}

	/** The link that associates the project with the provider, or null. */
	public ILinkHandle getProjectLink() {
		return fProjectLink;
	}
}
