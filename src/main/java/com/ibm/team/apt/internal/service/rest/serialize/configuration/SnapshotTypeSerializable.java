/*
 * Serializes a snapshot type into a SnapshotTypeDTO. After the superclass fills the common part,
 * the type's name and id are copied. The id also serves as the project-area local id and the name
 * as the label. No icon is supplied.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.plantype.ISnapshotType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.SnapshotTypeDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class SnapshotTypeSerializable extends AbstractProjectAreaUIItemSerializable<ISnapshotType, SnapshotTypeDTO> {

    public SnapshotTypeSerializable(ISnapshotType target, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    @Override
    public String getProjectAreaLocalId() {
        return fTarget.getId();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.SnapshotType;
    }

    @Override
    public SnapshotTypeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        SnapshotTypeDTO result = super.serialize(cx);
        ISnapshotType target = fTarget;
        // The name is stored in the DTO's own field as well as being returned by getLabel, and the
        // id is likewise repeated alongside getProjectAreaLocalId.
        result.setName(target.getName());
        result.setId(target.getId());
        return result;
    }

    @Override
    protected SnapshotTypeDTO createDTO() {
        return RestFactory.eINSTANCE.createSnapshotTypeDTO();
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getName();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        // Returning null means snapshot types never carry an icon URL.
        return null;
    }

}
