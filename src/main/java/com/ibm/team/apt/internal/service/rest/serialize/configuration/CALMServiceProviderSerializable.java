/*
 * Converts a CALM service provider, together with the project area it is shown for, into a
 * CALMServiceProviderDTO for the web UI. serialize reads the provider's link type information once
 * and takes several things from it: the item link type's target end point (for the icon and link
 * name), the link type id, and the target resource description (for the dialog flags). Identity
 * fields come from getItemId, getItemType and getStateId. The two constructor values are the only
 * state, and each serialize call builds a new DTO from them.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.CALMServiceProviderDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractWebUISerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.ResourceLocation;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

public class CALMServiceProviderSerializable extends AbstractWebUISerializable<CALMServiceProviderDTO> {

	/**
	 * The provider supplies the name, the service document URL, the project link and the link type
	 * information that serialize reads.
	 */
	private final ServiceProvider fServiceProvider;
	/**
	 * Only its UUID is used, as the last part of the combined item id.
	 */
	private final IProjectAreaHandle fProjectAreaHandle;
	
	public CALMServiceProviderSerializable(ServiceProvider serviceProvider, IProjectAreaHandle projectAreaHandle) {
		fServiceProvider = serviceProvider;
		fProjectAreaHandle = projectAreaHandle;
	}

	@Override
	public CALMServiceProviderDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WebUISerializer serializer = cx.getSerializer();
		// This one object feeds the end point, the link type id and the resource description
		// below, so all of them describe the same link type.
		CALMLinkTypeInformation calmLinkType = fServiceProvider.getLinkTypeInfo();
		IEndPointDescriptor targetEndPoint = calmLinkType.getItemLinkType().getTargetEndPointDescriptor();

		CALMServiceProviderDTO result = RestFactory.eINSTANCE.createCALMServiceProviderDTO();
		result.setLabel(fServiceProvider.getProviderName());
		// This can be null when the end point's icon cannot be turned into a remote URL; see
		// getEndpointIconUrl.
		result.setIconURL(getEndpointIconUrl(cx, targetEndPoint));
		result.setLinkName(targetEndPoint.getDisplayName());
		result.setStateId(getStateId());

		result.setServiceDocumentUrl(fServiceProvider.getProviderServiceUrl());
		result.setItemType(getItemType().getQualifiedName());
		result.setItemId(getItemId());
		// The link type is written through the context's shared serializer, not built here.
		result.setLinkTypeId(serializer.linkType(calmLinkType.getItemLinkType(), 2));

		OSLCResourceDescription serviceDescription = calmLinkType.getTargetResourceDescription();
		// A provider without a target resource description gets false for both dialog flags
		// instead of failing on null.
		result.setHasCreationDialog(serviceDescription != null &&
			serviceDescription.hasPickerServiceDescription(OSLCResourceDescription.PickerType.CREATION));
		result.setHasSelectionDialog(serviceDescription != null &&
			serviceDescription.hasPickerServiceDescription(OSLCResourceDescription.PickerType.SELECTION));
		return result;
	}

	/**
	 * Resolves the icon's URI against the repository URL. If either URL exception is thrown, it is
	 * logged through the plugin and null is returned, so a bad icon never aborts serialize.
	 */
	private String getEndpointIconUrl(WebUISerializationContext cx, IEndPointDescriptor descriptor) {
		try {
			return ResourceLocation.getRemoteResourceURL(
					descriptor.getIcon().toURI(), cx.getRepositoryUrl()).toString();
		} catch (MalformedURLException e) {
			APTServicePlugin.getDefault().log(e.getMessage(), e);
		} catch (URISyntaxException e) {
			APTServicePlugin.getDefault().log(e.getMessage(), e);
		}

		return null;
	}

	@Override
	public String getItemId() {
		// With no project link, the link part is the empty string, so the combined id still has
		// three parts.
		String linkId = fServiceProvider.getProjectLink() != null ?
			fServiceProvider.getProjectLink().getItemId().getUuidValue() : "";
		String projectArea = fProjectAreaHandle.getItemId().getUuidValue();
		// Two providers with the same link and link type but different project areas get different
		// ids, because the project area UUID is the third part.
		return CombinedIdentifier.of(
				linkId,
				fServiceProvider.getLinkTypeInfo().getItemLinkTypeId(),
				projectArea);
	}

	@Override
	public String getStateId() {
		// No version is tracked for this item, so the DTO's state id is always null.
		return null;
	}

	@Override
	public ItemType getItemType() {
		return ItemType.CALMServiceProvider;
	}
}
