/*
 * Produces a TeamAreaPathDTO whose path is the slash-joined chain of trimmed names from the
 * topmost reachable area down to the target team area. It walks upward from the target using the
 * project area's team area hierarchy, fetching each parent through the context. The loop stops
 * when the current item's id equals its project area's id or when the hierarchy reports no parent.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.TeamAreaPathDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.TeamRepositoryException;

public class TeamAreaPathSerializable extends AbstractItemUIItemSerializable<ITeamArea,TeamAreaPathDTO> {

	public static final String[] PROFILE = getProcessPropertiesFromIds(ITeamArea.class, ITeamArea.ITEM_ID_PROPERTY,
			"name", "projectArea");
	
	public TeamAreaPathSerializable(ITeamArea target) {
		super(target);
	}
	
	@Override
	public TeamAreaPathDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		TeamAreaPathDTO result = super.serialize(cx);
		// The project area is fetched with ProjectAreaSerializable.PROFILE because that list
		// includes the team area hierarchy used for parent lookups.
		IProjectArea project = getProjectArea(cx);
		ITeamAreaHierarchy teamAreaHierarchy = project.getTeamAreaHierarchy();
		StringBuilder teamAreaPathBuilder = new StringBuilder();
		ITeamArea teamArea = (ITeamArea) cx.fetchItem(fTarget, getProperties());
		// Names are appended reversed while walking up; the final reverse yields the root-first path
		while (true) {
			// Names are trimmed, so surrounding whitespace never appears in the path.
			CharSequence name = teamArea.getName().trim();
			// Example: target "Dev" under parent "Core" with no further parent yields builder
			// "veD/eroC/", which the final reverse turns into "/Core/Dev", with a leading slash.
			for (int i = name.length() - 1; i >= 0; i--) {
				teamAreaPathBuilder.append(name.charAt(i));
			}
			teamAreaPathBuilder.append('/');
			// Ends the walk if the current area's item id is its project area's id.
			if (teamArea.getProjectArea().getItemId().equals(teamArea.getItemId())) {
				break;
			}
			ITeamAreaHandle parent = teamAreaHierarchy.getParent(teamArea);
			if (parent != null) {
				teamArea = (ITeamArea) cx.fetchItem(parent, getProperties());
			} else {
				// An area with no parent in the hierarchy is the top of the path.
				break;
			}
		}
		result.setPath(teamAreaPathBuilder.reverse().toString());
		return result;
	}
	
	@Override
	protected TeamAreaPathDTO createDTO() {
		return RestFactory.eINSTANCE.createTeamAreaPathDTO();
	}

	private IProjectArea getProjectArea(WebUISerializationContext cx) throws TeamRepositoryException {
		// Fetched separately from the team area because the hierarchy lives on the project area.
		return  (IProjectArea) cx.fetchItem(fTarget.getProjectArea(), ProjectAreaSerializable.PROFILE);
	}
	
	@Override
	public ItemType getItemType() {
		return ItemType.TeamAreaPath;
	}
}
