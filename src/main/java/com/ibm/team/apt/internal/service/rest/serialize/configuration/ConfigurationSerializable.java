/*
 * Abstract base for serializers of static plan-type configuration elements. A subclass picks the
 * concrete DTO through createDTO and supplies getItemType. This class fixes the identity hooks:
 * the element's id as the local id, its display name as the label, and no icon. After
 * super.serialize, it copies id, name, description, implementation name, the deprecated flag and
 * every key/value parameter onto the DTO.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IStaticConfigurationElement;
import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.ParameterDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public abstract class ConfigurationSerializable<T extends IStaticConfigurationElement, D extends ConfigurationDTO>
        extends AbstractProjectAreaUIItemSerializable<T, D> {

    public ConfigurationSerializable(T target, WebUISerializationContext cx, IProjectAreaHandle projectArea)
            throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    @Override
    public String getProjectAreaLocalId() {
        // The same element id is also written to the DTO's id field in serialize, so both agree.
        return fTarget.getId();
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getDisplayName();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        // Configuration elements never carry an icon here.
        return null;
    }

    @Override
    protected abstract D createDTO();

    @Override
    public D serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        D result = super.serialize(cx);
        result.setId(fTarget.getId());
        result.setName(fTarget.getDisplayName());
        result.setDescription(fTarget.getDescription());
        result.setImplementation(fTarget.getImplementationName());
        result.setDeprecated(fTarget.isDeprecated());

        // Adds one ParameterDTO per parameter, in the element's order. An element with no
        // parameters leaves the list as super.serialize returned it.
        for (IParameter param : fTarget.getParameters()) {
            ParameterDTO dto = RestFactory.eINSTANCE.createParameterDTO();
            dto.setKey(param.getKey());
            dto.setValue(param.getValue());
            result.getParameters().add(dto);
        }

        return result;
    }

}
