/*
 * Exposes a plan mode description as a plain UIItemDTO tagged as a LeanPlanView. It carries only
 * what the base serialize writes from these hooks: the mode's id as the local id, its display name
 * as the label, and no icon. PlanModeSerializable takes the same description type but also adds
 * columns, filters and other mode details, none of which appear here.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.rest.items.dto.ItemsFactory;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class LeanPlanViewSerializable extends
        AbstractProjectAreaUIItemSerializable<IPlanModeDescription, UIItemDTO> {

    public LeanPlanViewSerializable(IPlanModeDescription target, WebUISerializationContext cx,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    @Override
    public String getProjectAreaLocalId() {
        return fTarget.getId();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.LeanPlanView;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getDisplayName();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

    @Override
    public UIItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        // Nothing is added beyond the base result, so the lean view has only the base fields.
        UIItemDTO result = super.serialize(cx);
        return result;
    }

    @Override
    protected UIItemDTO createDTO() {
        // Uses the generic UIItemDTO from ItemsFactory, because no mode-specific fields are
        // filled.
        return ItemsFactory.eINSTANCE.createUIItemDTO();
    }
}
