/*
 * Generic serializer for plan configuration elements such as view modes, sort modes and filters.
 * The item type is not fixed; it is derived from the element itself at construction. All other DTO
 * fields come from ConfigurationSerializable and go into a plain ConfigurationDTO.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.items.ItemUtil;
import com.ibm.team.apt.internal.common.plantype.IPlanConfigurationElement;
import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class PlanConfigurationSerializable extends ConfigurationSerializable<IPlanConfigurationElement, ConfigurationDTO> {

    private final ItemType fItemType;

    public PlanConfigurationSerializable(IPlanConfigurationElement target, WebUISerializationContext cx,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(target, cx, projectArea);
        // This runs after the base constructor, so the base setup has already happened.
        fItemType = ItemUtil.getItemType(target);
        // An element that ItemUtil maps to no item type is rejected here, so getItemType on a
        // constructed instance never returns null.
        if (fItemType == null) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public ItemType getItemType() {
        return fItemType;
    }

    @Override
    protected ConfigurationDTO createDTO() {
        return RestFactory.eINSTANCE.createConfigurationDTO();
    }

}
