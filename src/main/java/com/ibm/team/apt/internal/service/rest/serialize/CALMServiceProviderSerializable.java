/*
 * Turns a service provider's link-type information into a DTO for the web UI. serialize reads the
 * provider's link type, takes the target end point of its item link type for the icon and link
 * name, and asks the context's serializer for a link-type value. The item id combines the project
 * link's UUID with the link-type id, and the state id is always null. The creation and selection
 * dialog flags come from the target resource description and stay false when that description is
 * null.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.CALMServiceProviderDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.ResourceLocation;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

public class CALMServiceProviderSerializable extends AbstractWebUISerializable<CALMServiceProviderDTO> {

	/**
	 * Set once in the constructor and read on every serialize call; it is the source of every DTO
	 * field.
	 */
	private final ServiceProvider fServiceProvider;
	
	public CALMServiceProviderSerializable(ServiceProvider serviceProvider) {
		fServiceProvider = serviceProvider;
	}
	
	public CALMServiceProviderDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
	    WebUISerializer serializer = cx.getSerializer();
		CALMLinkTypeInformation calmLinkType = fServiceProvider.getLinkTypeInfo();
		// The target end point supplies both the icon and the link name shown for this provider.
		IEndPointDescriptor targetEndPoint = calmLinkType.getItemLinkType().getTargetEndPointDescriptor();
		CALMServiceProviderDTO result = RestFactory.eINSTANCE.createCALMServiceProviderDTO();
		result.setLabel(fServiceProvider.getProviderName());
		result.setIconURL(getEndpointIconUrl(cx, targetEndPoint));
		result.setLinkName(targetEndPoint.getDisplayName());
		result.setStateId(getStateId());
		result.setServiceDocumentUrl(fServiceProvider.getProviderServiceUrl());
		result.setItemType(getItemType().getQualifiedName());
		result.setItemId(getItemId());
		// The serializer builds the link-type value with a second argument of 0, where the item
		// values in the other serializers here use 2.
		result.setLinkTypeId(serializer.linkType(calmLinkType.getItemLinkType(), 0));
		OSLCResourceDescription serviceDescription = calmLinkType.getTargetResourceDescription();
		// The null check short-circuits, so a link type without a target resource description
		// reports no creation dialog, and on the next line no selection dialog, instead of
		// failing.
		result.setHasCreationDialog(serviceDescription != null && serviceDescription.hasPickerServiceDescription(OSLCResourceDescription.PickerType.CREATION));
		result.setHasSelectionDialog(serviceDescription != null && serviceDescription.hasPickerServiceDescription(OSLCResourceDescription.PickerType.SELECTION));
		
		return result;
	}
	
	/**
	 * Resolves the descriptor's icon against the repository URL. A malformed URL or a URI syntax
	 * error is logged through the plugin and yields null, so the DTO's icon URL becomes null and
	 * serialize still completes.
	 */
	private String getEndpointIconUrl(WebUISerializationContext cx, IEndPointDescriptor descriptor) {
		try {
			return ResourceLocation.getRemoteResourceURL(descriptor.getIcon().toURI(), cx.getRepositoryUrl()).toString();
		} catch (MalformedURLException e) {
			APTServicePlugin.getDefault().log(e.getMessage(), e);
		} catch (URISyntaxException e) {
			APTServicePlugin.getDefault().log(e.getMessage(), e);
		}
		
		return null;
	}

	public String getItemId() {
		// Without a project link the first part is the empty string, and the link-type id is still
		// added as the second part.
		String linkId = fServiceProvider.getProjectLink() != null ? fServiceProvider.getProjectLink().getItemId().getUuidValue() :"";
		return CombinedIdentifier.of(linkId, fServiceProvider.getLinkTypeInfo().getItemLinkTypeId());
	}

	public String getStateId() {
		return null;
	}

	public ItemType getItemType() {
		return ItemType.CALMServiceProvider;
	}

}
