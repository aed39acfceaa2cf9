/*
 * Serializes a registered link type, which is not a repository item, into a DTO holding both
 * endpoint descriptors. The link type id serves as both its item id and its label, and it reports
 * no state id.
 */
package com.ibm.team.apt.internal.service.rest.serialize.repository;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.LinkTypeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class LinkTypeSerializable extends AbstractUIItemSerializable<ILinkType, LinkTypeDTO> {

    public LinkTypeSerializable(ILinkType target) {
        super(target);
    }

    @Override
    public String getItemId() {
        return fTarget.getLinkTypeId();
    }

    @Override
    public String getStateId() {
        return null;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.LinkType;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getLinkTypeId();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

    @Override
    public LinkTypeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        // Base fields are filled by the superclass first. Each endpoint is then serialized by a
        // new EndpointDescriptorSerializable with the same context, so icon addresses use the same
        // repository URL.
        LinkTypeDTO result = super.serialize(cx);
        result.setSourceEndPoint(new EndpointDescriptorSerializable(fTarget.getSourceEndPointDescriptor())
                .serialize(cx));
        result.setTargetEndPoint(new EndpointDescriptorSerializable(fTarget.getTargetEndPointDescriptor())
                .serialize(cx));
        return result;
    }

    @Override
    protected LinkTypeDTO createDTO() {
        return RestFactory.eINSTANCE.createLinkTypeDTO();
    }

}
