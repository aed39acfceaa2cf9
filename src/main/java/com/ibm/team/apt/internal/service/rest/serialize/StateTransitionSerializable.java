/*
 * Serializes one workflow state transition of a work item. The work item id is passed in
 * separately, stored, and used both in the DTO and in the composed item id. serialize adds the
 * transition date and work item id after the superclass fields; the item type is fixed to
 * StateTransition.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.StateTransitionDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IStateTransition;

import java.net.URL;

public class StateTransitionSerializable extends
		AbstractUIItemSerializable<IStateTransition, StateTransitionDTO> {
	
	private final int fWorkItemId;

	public StateTransitionSerializable(IStateTransition target, int workItemId) {
		super(target);
		fWorkItemId = workItemId;
	}

	@Override
	protected StateTransitionDTO createDTO() {
		return RestFactory.eINSTANCE.createStateTransitionDTO();
	}
	
	@Override
	public StateTransitionDTO serialize(WebUISerializationContext cx)
			throws TeamRepositoryException {
		StateTransitionDTO result = super.serialize(cx);
		// The date is stored as the number returned by getTime.
		result.setTransitionDate(fTarget.getTransitionDate().getTime());
		result.setWorkItemId(fWorkItemId);
		return result;
	}
	
	/**
	 * The id joins source state, target state and work item id with slashes, e.g. source "new",
	 * target "done" and work item 42 give "new/done/42". Two transitions of one work item between
	 * the same pair of states produce the same id.
	 */
	public String getItemId() {
		return new StringBuilder().append(fTarget.getSourceStateId().getStringIdentifier())
			.append('/')
			.append(fTarget.getTargetStateId().getStringIdentifier())
			.append('/')
			.append(fWorkItemId)
			.toString();
	}

	public ItemType getItemType() {
		return ItemType.StateTransition;
	}

	public String getStateId() {
		// FIXME not supported
		return null;
	}
	
	@Override
	protected String getLabel(WebUISerializationContext cx)
			throws TeamRepositoryException {
		// FIXME compute label ....
		return null;
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return null;
	}

}
