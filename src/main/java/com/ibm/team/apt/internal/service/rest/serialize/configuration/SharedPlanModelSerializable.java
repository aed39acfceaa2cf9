/*
 * Serializes a handle to a shared plan mode. The handle's item UUID is the project-area local id.
 * The state id combines the inherited one with the handle's state UUID when it has one. Both
 * getLabel and serialize go through getPlanMode, which fetches the item and builds a plan mode
 * description only on first use, then caches the creation report so later calls reuse it. On an OK
 * status the built plan mode is written into the DTO; otherwise the DTO is flagged as not OK and
 * the label shows the status message. Owner and scope are set in both cases.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanModeHandle;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.SharedPlanModeDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.net.URL;

public class SharedPlanModelSerializable extends AbstractProjectAreaUIItemSerializable<ISharedPlanModeHandle, SharedPlanModeDTO> {

    /**
     * Null until the first getPlanMode call and never cleared afterwards, so every later label or
     * serialize on this instance uses that first fetch.
     */
    private IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> fCreationReport;
    /**
     * Lazily computed state id; null means not yet computed.
     */
    private String fStateId = null;

    public SharedPlanModelSerializable(ISharedPlanModeHandle target, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    @Override
    public String getProjectAreaLocalId() {
        return fTarget.getItemId().getUuidValue();
    }

    @Override
    public String getStateId() {
        // Computed only once, so super.getStateId is not consulted again after the first call.
        if (fStateId == null) {
            UUID stateId = fTarget.getStateId();
            if (stateId != null) {
                // When the handle has a state UUID, the result combines the inherited state id
                // with that UUID's string. Without one, the inherited id is used alone.
                fStateId = CombinedIdentifier.of(super.getStateId(), stateId.getUuidValue());
            } else {
                fStateId = super.getStateId();
            }
        }
        return fStateId;
    }
    
    @Override
    public ItemType getItemType() {
        return ItemType.SharedPlanModeDesc;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> creationReport = getPlanMode(cx);
        // On failure the status message stands in as the label, so getResult is only read when
        // creation succeeded.
        return creationReport.getStatus().isOK()
            ? creationReport.getResult().getDisplayName()
            : creationReport.getStatus().getMessage();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

    @Override
    public SharedPlanModeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        SharedPlanModeDTO result = super.serialize(cx);
        IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> creationReport = getPlanMode(cx);
        if (creationReport.getStatus().isOK()) {
            result.setIsOk(true);
            // The shared helper in PlanModeSerializable copies the built plan mode's fields into
            // this DTO, so only the successful path fills plan mode details.
            PlanModeSerializable.serializePlanMode(this, result, creationReport.getResult());
        } else {
            result.setIsOk(false);
        }
        // Owner and scope come from the shared plan mode held by the report, not from the built
        // result, so they are present even when creation failed. The scope is the plan's handle
        // value typed as a plan type descriptor.
        result.setOwner(cx.getSerializer().item(creationReport.getSharedPlanMode().getOwner(), 1));
        result.setScope(UIItemHandle.itemHandleFrom(ItemType.PlanTypeDesc, creationReport.getSharedPlanMode().getPlan()).getHandleValue());
        return result;
    }

    /**
     * Creates the plan mode from the shared plan mode on first use and caches the creation report.
     *
     * @throws TeamRepositoryException
     */
    private IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> getPlanMode(WebUISerializationContext cx) throws TeamRepositoryException {
        if (fCreationReport == null) {
            // The fetched item is cast to ISharedPlanMode, so fetchItem must return that type for
            // this handle.
            ISharedPlanMode sharedPlanMode = (ISharedPlanMode) cx.fetchItem(fTarget);
            IPlanningCommon planningCommon = cx.getService(IIterationPlanService.class);
            // The process store is looked up for the project area this serializable was created
            // with.
            IPlanningItemStore.IPlanningProcessStore process = cx.getItemStore().getProcessStore(fProjectArea, null);
            fCreationReport = IPlanModeDescription.FACTORY.create2(sharedPlanMode, planningCommon, process, null);
        }
        return fCreationReport;
    }

    @Override
    protected SharedPlanModeDTO createDTO() {
        return RestFactory.eINSTANCE.createSharedPlanModeDTO();
    }
}
