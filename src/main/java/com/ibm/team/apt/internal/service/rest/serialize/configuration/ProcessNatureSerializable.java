/*
 * Converts a process nature into a ProcessNatureDTO. The superclass serialize fills the common
 * part, then the nature's name and each of its properties are copied in. The nature's id serves as
 * the project-area local id and its name as the label. No icon is supplied.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.plantype.IProcessNature;
import com.ibm.team.apt.internal.common.plantype.IProperty;
import com.ibm.team.apt.internal.common.rest.dto.ProcessNatureDTO;
import com.ibm.team.apt.internal.common.rest.dto.PropertyDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class ProcessNatureSerializable extends AbstractProjectAreaUIItemSerializable<IProcessNature, ProcessNatureDTO> {


    public ProcessNatureSerializable(IProcessNature target, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    @Override
    public String getProjectAreaLocalId() {
        return fTarget.getId();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.ProcessNature;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getName();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        // Returning null means process natures never carry an icon URL.
        return null;
    }

    @Override
    public ProcessNatureDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        ProcessNatureDTO result= super.serialize(cx);
        IProcessNature target= fTarget;
        // The name is written to the DTO's own name field as well as serving as the label through
        // getLabel.
        result.setName(target.getName());
        
        // Each property becomes a new PropertyDTO holding its key and value, appended in iteration
        // order. Nothing here merges entries by key, so two properties with the same key give two
        // entries. A nature with no properties leaves the list empty.
        for(IProperty property : target.getProperties()) {
            PropertyDTO propertyDTO = RestFactory.eINSTANCE.createPropertyDTO();
            propertyDTO.setKey(property.getKey());
            propertyDTO.setValue(property.getValue());
            result.getProperties().add(propertyDTO);
        }
        return result;
    }

    @Override
    protected ProcessNatureDTO createDTO() {
        return RestFactory.eINSTANCE.createProcessNatureDTO();
    }
}
