/*
 * Shared serialization for project and team areas: the area is fetched with whatever getProperties
 * returns, so a subclass that widens the property list gets its extra properties loaded by this
 * one fetch. The development line found by the process server service, the owning project area and
 * each member are nested as serialized items, and the archived flag is copied. Subclasses supply
 * the concrete DTO type.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.dto.ProcessAreaItemDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public abstract class ProcessAreaSerializable<T extends IProcessAreaHandle, D extends ProcessAreaItemDTO> extends AbstractItemUIItemSerializable<T,D> {

	public static final String[] PROFILE = getProcessPropertiesFromIds(IProcessArea.class,
		IProcessArea.ITEM_ID_PROPERTY, "name", IProcessArea.STATE_ID_PROPERTY, "archived",
		"projectArea", "teamMembers");
	
	public ProcessAreaSerializable(T target) {
		super(target);
	}

	@Override
	public D serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		D result = super.serialize(cx);
		// Calls getProperties() rather than PROFILE so an override such as
		// ProjectAreaSerializable's larger list applies to this fetch.
		IProcessArea target = (IProcessArea) cx.fetchItem(fTarget, getProperties());
		IProcessServerService processService = cx.getService(IProcessServerService.class);
		IDevelopmentLine devLine = processService.getDevelopmentLine(target);
		// The process service may find no development line; the DTO's dev line is then left unset.
		if (devLine != null) {
			result.setDevLine(cx.getSerializer().item(devLine,1));
		}
		result.setParent(cx.getSerializer().item(target.getProjectArea(), 1));
		// One nested contributor item is added per member handle, in the order the area returns
		// them.
		for (IContributorHandle contributorHandle: target.getMembers()) {
			result.getMembers().add(cx.getSerializer().item(contributorHandle, 1));
		}
		result.setArchived(target.isArchived());
		return result;
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}

}
