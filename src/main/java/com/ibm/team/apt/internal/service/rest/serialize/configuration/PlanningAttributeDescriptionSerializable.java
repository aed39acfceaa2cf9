/*
 * Serializes a planning attribute descriptor into a PlanAttributeDTO. The superclass serialize
 * fills the shared configuration fields first. This class then adds the attribute type, query id,
 * read-only flag and internal flag.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.rest.dto.PlanAttributeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class PlanningAttributeDescriptionSerializable extends ConfigurationSerializable<IAttributeDefinitionDescriptor, PlanAttributeDTO> {

    public PlanningAttributeDescriptionSerializable(IAttributeDefinitionDescriptor target, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    @Override
    public ItemType getItemType() {
        return ItemType.PlanningAttributeDesc;
    }

    @Override
    public PlanAttributeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        PlanAttributeDTO result = super.serialize(cx);
        // A null type leaves the attribute type unset instead of failing. Otherwise the enum
        // constant's name() string is stored, not a display label.
        if (fTarget.getType() != null){
            result.setAttributeType(fTarget.getType().name());
        }
        // The query id and both flags are copied exactly as the descriptor reports them.
        result.setQueryId(fTarget.getQueryId());
        result.setReadOnly(fTarget.isReadOnly());
        result.setInternal(fTarget.isInternal());
        return result;
    }
    
    @Override
    protected PlanAttributeDTO createDTO() {
        return (RestFactory.eINSTANCE.createPlanAttributeDTO());
    }

}
