/*
 * Turns a link endpoint descriptor into a DTO with the referenced item type name, display label
 * and icon address. It has no base class, item id or state id; callers create it and call
 * serialize directly.
 */
package com.ibm.team.apt.internal.service.rest.serialize.repository;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.EndPointDescriptorDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.internal.ResourceLocation;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

/**
 * Serializer for an endpoint (no ID or version)
 *
 */
public class EndpointDescriptorSerializable {

    private final IEndPointDescriptor fTarget;

    public EndpointDescriptorSerializable(IEndPointDescriptor target) {
        this.fTarget = target;
    }

    public EndPointDescriptorDTO serialize(WebUISerializationContext cx) {
        EndPointDescriptorDTO result = RestFactory.eINSTANCE.createEndPointDescriptorDTO();

        IItemType referencedItemType = fTarget.getReferencedItemType();
        String referencedItemName = null;
        // Without a repository item type, the type name is taken from the CALM link registry's
        // target resource id. If the registry has no entry for the link type, the referenced type
        // stays null.
        if (referencedItemType == null) {
            // This could be a CALM link
            CALMLinkTypeInformation information = CALMLinkTypeInformationRegistry.getLinkTypeInformation(fTarget
                    .getLinkType());
            if (information != null) {
                ItemType itemType = ItemType.fromString(information.getTargetResourceId());
                referencedItemName = itemType.getQualifiedName();
            }
        } else {
            // Repository item types get a name built from namespace and type name; for example,
            // namespace ns and name Task give item:ns:Task.
            referencedItemName = String.format("item:%s:%s", referencedItemType.getNamespaceURI(), //$NON-NLS-1$
                    referencedItemType.getName());
        }

        result.setReferencedItemType(referencedItemName);
        result.setLabel(fTarget.getDisplayName());
        if (fTarget.getIcon() != null) {
            try {
                // The icon is turned into an address relative to the repository URL. If conversion
                // fails, the error is logged, the icon URI is left unset and the DTO is still
                // returned.
                result.setIconUri(ResourceLocation.getRemoteResourceURL(fTarget.getIcon().toURI(),
                        cx.getRepositoryUrl()).toString());
            } catch (MalformedURLException e) {
                APTServicePlugin.getDefault().log(e.getMessage(), e);
            } catch (URISyntaxException e) {
                APTServicePlugin.getDefault().log(e.getMessage(), e);
            }
        }
        return result;
    }

}
