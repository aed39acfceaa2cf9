/*
 * Serializes a stored link into a DTO with its type and, for both endpoints, the comment, icon,
 * item reference and URI. An item reference endpoint gets its URI from the repository location of
 * the item. A URI reference endpoint keeps its own URI and is resolved to an item handle where
 * possible. When the context has configuration link bindings, a configuration URI chosen by link
 * type is appended to the target URI as a parameter.
 */
package com.ibm.team.apt.internal.service.rest.serialize.repository;

import com.ibm.team.apt.internal.common.rest.dto.LinkDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.calm.foundation.common.internal.linking.ConfigurationManagementUtil;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.workitem.api.common.PLEConstants;
import com.ibm.team.workitem.common.internal.ResourceLocation;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

public class LinkSerializable extends AbstractItemUIItemSerializable<ILinkHandle, LinkDTO> {

    public LinkSerializable(ILinkHandle target) {
        super(target);
    }

    @Override
    public LinkDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        LinkDTO result = super.serialize(cx);
        WebUISerializer serializer = cx.getSerializer();
        // The link is fetched complete, with no property list, so both references and the link
        // type are available below.
        ILink link = (ILink) cx.getItemStore().fetchCompleteItem(fTarget, null);
        IReference sourceRef = link.getSourceRef();
        IReference targetRef = link.getTargetRef();
        // The link type is serialized at level 2 and endpoint items at level 1; the resulting link
        // type string is parsed again further down.
        result.setLinkType(serializer.linkType(link.getLinkType(), 2));
        result.setSourceComment(sourceRef.getComment());
        result.setSourceIconUrl(getEndpointIconUrl(cx, link.getThisEndpointDescriptor(sourceRef)));
        if (sourceRef.isItemReference()) {
            IItemHandle item = ((IItemReference) sourceRef).getReferencedItem();
            result.setSourceItem(serializer.item(item, 1));
            result.setSourceUri(Location.itemLocation(item, cx.getRepositoryUrl()).toAbsoluteUri().toString());
        } else {
            // A URI reference always supplies the source URI, while the source item is set only
            // when the reference resolves to an item handle.
            Object resolved = resolveUriReference((IURIReference) sourceRef, cx);
            result.setSourceUri(sourceRef.createURI().toString());
            if (resolved instanceof IItemHandle) {
                result.setSourceItem(serializer.item((IItemHandle) resolved, 1));
            }
        }
        result.setTargetComment(targetRef.getComment());
        result.setTargetIconUrl(getEndpointIconUrl(cx, link.getThisEndpointDescriptor(targetRef)));
        if (targetRef.isItemReference()) {
            IItemHandle item = ((IItemReference) targetRef).getReferencedItem();
            result.setTargetItem(serializer.item(item, 1));
            result.setTargetUri(Location.itemLocation(item, cx.getRepositoryUrl()).toAbsoluteUri().toString());
        } else {
            Object resolved = resolveUriReference((IURIReference) targetRef, cx);
            result.setTargetUri(targetRef.createURI().toString());
            if (resolved instanceof IItemHandle) {
                result.setTargetItem(serializer.item((IItemHandle) resolved, 1));
            }
        }

        //check if we can add context parameter into targetURI
        String linkTypeId = result.getLinkType().substring(
                result.getLinkType().indexOf(";") + 1, result.getLinkType().length()); //$NON-NLS-1$

        if(linkTypeId != null && serializer.getContext().getHasConfigLinkBindings() ) {
          String configUri = null;
          // Work item link types get the configuration URI from the work item service, using the
          // text after the first semicolon of the source item string. Plan link types use the
          // context's configuration URI. Other types get none, and the target URI stays as it is.
          if(Arrays.asList(PLEConstants.PLE_WORKITEM_LINK_TYPES).contains(linkTypeId)) {
            configUri = cx.getWorkItemService().getConfigurationManagementUriByLinkType(
                null,result.getSourceItem().substring(
                        result.getSourceItem().indexOf(";") + 1,  //$NON-NLS-1$
                        result.getSourceItem().length()),
                        linkTypeId);
          }
          else if (Arrays.asList(com.ibm.team.apt.api.common.PLEConstants.PLE_PLAN_LINK_TYPES).contains(linkTypeId)) {
            configUri = cx.getConfigurationManagementUri();
          }
          if(configUri != null) {
              result.setTargetUri(ConfigurationManagementUtil.appendConfigurationURIParameter(result.getTargetUri(),
                                                                              configUri,  true));
          }
        }
        return result;

    }

    /**
     * Tries the reference's own resolve first. If that gives null and the URI starts with the
     * repository URL, the location service turns the URI into an item handle. A
     * TeamRepositoryException from either step is swallowed and yields null, so serialize then
     * leaves the item unset.
     */
    private Object resolveUriReference(IURIReference uriReference, WebUISerializationContext cx) {
        Object resolved = null;
        try {
            resolved = uriReference.resolve();
            if (resolved == null) {
                URI uri = uriReference.createURI();
                if (uri.toString().startsWith(cx.getRepositoryUrl())) {
                    Location location = Location.location(uri);
                    resolved = cx.getService(ILocationService.class).resolveItemHandle(location);
                }
            }
        } catch (TeamRepositoryException e) {
            // Ignore
        }
        return resolved;
    }

    /**
     * Converts the descriptor's icon into an address relative to the repository URL. Returns null
     * when there is no icon, or when the conversion fails after the failure has been logged.
     */
    private String getEndpointIconUrl(WebUISerializationContext cx, IEndPointDescriptor descriptor) {
        URL iconUrl = descriptor.getIcon();
        if (iconUrl != null) {
            try {
                return ResourceLocation.getRemoteResourceURL(iconUrl.toURI(),
                        cx.getRepositoryUrl()).toString();
            } catch (MalformedURLException e) {
                APTServicePlugin.getDefault().log(e.getMessage(), e);
            } catch (URISyntaxException e) {
                APTServicePlugin.getDefault().log(e.getMessage(), e);
            }
        }
        return null;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return ((ILink) cx.fetchItem(fTarget)).getLinkTypeId();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

    @Override
    protected LinkDTO createDTO() {
        return RestFactory.eINSTANCE.createLinkDTO();
    }

}
