/*
 * Serializes the project area's GeneralConfiguration into a GeneralConfigurationDTO. The base
 * serialize runs first, with an empty label, no icon, and the string form of the configuration's
 * item id as its local id. This class then adds the output format as a string, the progress mode,
 * the read-license message and, only when present, the complexity attribute converted by
 * ConfigurationSerializer.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.GeneralConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.helper.ConfigurationSerializer;
import com.ibm.team.apt.internal.service.rest.helper.GeneralConfiguration;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class GeneralConfigurationSerializable extends
        AbstractProjectAreaUIItemSerializable<GeneralConfiguration, GeneralConfigurationDTO> {

    public GeneralConfigurationSerializable(GeneralConfiguration target, WebUISerializationContext cx,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    @Override
    public String getProjectAreaLocalId() {
        // Unlike the plan-type serializers, the local id comes from the item id's string form, not
        // from a declared element id.
        return fTarget.getItemId().toString();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.GeneralConfiguration;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        // The general configuration is shown without a label, so an empty string is returned
        // rather than null.
        return ""; //$NON-NLS-1$
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

    @Override
    public GeneralConfigurationDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        GeneralConfigurationDTO result = super.serialize(cx);
        GeneralConfiguration config = fTarget;
        // The output format is sent as its string form, not as a nested object.
        result.setOutputFormat(config.getOutputFormat().toString());
        result.setProgressMode(config.getProgressMode());
        result.setReadLicenseMessage(config.getReadLicenseMessage());
        // The complexity attribute is optional. When it is null, the DTO field is left unset
        // instead of passing null to convert.
        if (config.getComplexityAttribute() != null) {
            result.setComplexityAttribute(ConfigurationSerializer.convert(config.getComplexityAttribute()));
        }
        return result;
    }

    @Override
    protected GeneralConfigurationDTO createDTO() {
        return RestFactory.eINSTANCE.createGeneralConfigurationDTO();
    }

}
