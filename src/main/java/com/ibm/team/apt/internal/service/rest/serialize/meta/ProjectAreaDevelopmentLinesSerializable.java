/*
 * Serializes a project area's development lines as a list of timeline references. serialize
 * fetches only the properties in PROFILE. It then adds each development line, serialized at level
 * 1, to the DTO that createDTO starts empty.
 */
package com.ibm.team.apt.internal.service.rest.serialize.meta;

import com.ibm.team.apt.internal.common.rest.dto.DevelopmentLinesDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class ProjectAreaDevelopmentLinesSerializable extends
        AbstractItemUIItemSerializable<IProjectAreaHandle, DevelopmentLinesDTO> {

    /**
     * Property profile holding only the development lines property of a project area, which is the
     * only property serialize reads.
     */
    public static final String[] PROFILE = getProcessPropertiesFromIds(IProjectArea.class,
            "developmentLines"); //$NON-NLS-1$

    public ProjectAreaDevelopmentLinesSerializable(IProjectAreaHandle target) {
        super(target);
    }

    @Override
    public DevelopmentLinesDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        DevelopmentLinesDTO result = super.serialize(cx);
        IProjectArea pa = (IProjectArea) cx.fetchItem(fTarget, getProperties());

        // Order follows getDevelopmentLines; a project area without development lines gives an
        // empty timelines list.
        for (IDevelopmentLineHandle devLine : pa.getDevelopmentLines()) {
            result.getTimelines().add(cx.getSerializer().item(devLine, 1));
        }
        return result;
    }

    @Override
    public String[] getProperties() {
        return PROFILE;
    }

    @Override
    protected DevelopmentLinesDTO createDTO() {
        DevelopmentLinesDTO dto = RestFactory.eINSTANCE.createDevelopmentLinesDTO();
        // Clears the timelines list so serialize appends to an empty list.
        dto.getTimelines().clear();
        return dto;
    }

}
