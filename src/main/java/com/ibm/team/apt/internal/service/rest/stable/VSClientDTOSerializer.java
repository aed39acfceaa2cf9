package com.ibm.team.apt.internal.service.rest.stable;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rest.vsclient.dto.PlanDTO;
import com.ibm.team.apt.internal.common.rest.vsclient.dto.VsclientFactory;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility class that implenets the PureXML serialization of VSClient DTOs.
 */
public class VSClientDTOSerializer {

	/**
	 * One DTO per plan handle, so repeated serialization of the same plan within this serializer
	 * reuses the first DTO instead of fetching again.
	 */
	private final Map<IIterationPlanRecordHandle,  PlanDTO> fPlanDTOs;
	private final IPlanningItemStore fItemStore;

	/**
	 * Construct the VSClientDTOSerializer.
	 * @param itemStore the item store to use for creating the DTOs.
	 */
	public VSClientDTOSerializer(IPlanningItemStore itemStore) {
		fItemStore = itemStore;
		fPlanDTOs = new LinkedHashMap<IIterationPlanRecordHandle, PlanDTO>();
	}

	/**
	 * Serialize an {@link IIterationPlanRecord}.
	 * @param handle the handle of the iteration plan.
	 * @param mode the serialization mode
	 * @throws TeamRepositoryException if the operation fails
	 */
	public PlanDTO serializePlan(IIterationPlanRecordHandle handle, int mode) throws TeamRepositoryException {
		// A cached DTO is returned as is. The mode argument does not affect what is built or
		// returned.
		PlanDTO planDTO = fPlanDTOs.get(handle);
		if (planDTO == null) {
			// The plan is fetched complete because name, owner, iteration and type are all read
			// from it below.
			IIterationPlanRecord plan = (IIterationPlanRecord) fItemStore.fetchItem(handle, IRepositoryItemService.COMPLETE, null);
			planDTO = VsclientFactory.eINSTANCE.createPlanDTO();
			planDTO.setItemId(plan.getItemId().getUuidValue());
			planDTO.setLabel(plan.getName());
			planDTO.setOwner(plan.getOwner().getItemId().getUuidValue());
			planDTO.setIterationItemId(plan.getIteration().getItemId().getUuidValue());
			planDTO.setWebURL(getWebUIURL(plan));
			planDTO.setPlanType(plan.getPlanType());
			fPlanDTOs.put(handle, planDTO);
		}
		return planDTO;
	}

	/**
	 * Builds a relative URL such as "web/projects/" + project name +
	 * "#action=com.ibm.team.apt.viewPlan&id=" + plan UUID. It takes two partial fetches: the
	 * owning process area for its project area, then that project area for its name.
	 */
	private String getWebUIURL(IIterationPlanRecord plan) throws TeamRepositoryException {
		IProcessArea processArea 
		= (IProcessArea) fItemStore.fetchItem(plan.getOwner(), new String[]{ "projectArea"}, null);
		IProjectArea projectArea = (IProjectArea) fItemStore.fetchItem(processArea.getProjectArea(), new String[]{"name"}, null);
		
		StringBuilder buf = new StringBuilder();
		buf.append("web/projects/");
		buf.append(projectArea.getName());
		buf.append("#action=com.ibm.team.apt.viewPlan");
		buf.append("&id=").append(plan.getItemId().getUuidValue());
		return buf.toString();
	}

	/**
	 * Serialize an IItmeHandle.
	 * @param handle the item handle -- currently only PlanHandles are supported.
	 * @param mode the serization mode
	 * @return the PureXML model.
	 * @throws TeamRepositoryException if the operation fails.
	 */
	public Object serialize(IItemHandle handle, int mode) throws TeamRepositoryException {
		if (handle instanceof IIterationPlanRecordHandle) {
			return serializePlan((IIterationPlanRecordHandle) handle, mode);
		}
		// Any handle that is not an iteration plan handle yields null.
		return null;
	}

	/**
	 * Get the collection of created plan DTO objects.
	 */
	public Collection<PlanDTO> getPlanDTOs() {
		// This is the map's live values view, not a copy, and its order is the order in which
		// plans were first serialized.
		return fPlanDTOs.values();
	}

}
