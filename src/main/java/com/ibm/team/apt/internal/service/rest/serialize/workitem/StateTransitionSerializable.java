/*
 * Serializes one state transition of a work item into a DTO holding the transition date and the
 * work item id. Its item id combines source state, target state and work item id, and uses
 * placeholder constants for any part that is missing.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.StateTransitionDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IStateTransition;

import java.net.URL;

public class StateTransitionSerializable extends AbstractUIItemSerializable<IStateTransition, StateTransitionDTO> {

    /**
     * Work item the transition belongs to; it is written to the DTO and into the combined id.
     */
    private final int fWorkItemId;
    /**
     * Placeholders that getItemId uses when the transition, or one of its state ids, is null.
     */
    public static final String UNKNOWN_SOURCE_STATE = "unknown_source_state"; //$NON-NLS-1$
    public static final String UNKNOWN_TARGET_STATE = "unknown_target_state"; //$NON-NLS-1$


    public StateTransitionSerializable(IStateTransition target, int workItemId) {
        super(target);
        fWorkItemId= workItemId;
    }

    @Override
    protected StateTransitionDTO createDTO() {
        return RestFactory.eINSTANCE.createStateTransitionDTO();
    }

    @Override
    public StateTransitionDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        StateTransitionDTO result= super.serialize(cx);
        // The transition date is sent as epoch milliseconds.
        result.setTransitionDate(fTarget.getTransitionDate().getTime());
        result.setWorkItemId(fWorkItemId);
        return result;
    }

    @Override
    public String getItemId() {
        // Each part starts as its placeholder and is replaced only when the matching value is
        // present. Example: a transition from "new" to "done" on item 7 combines all three values,
        // while a transition with a null source state uses the source placeholder in place of
        // "new".
        String target=UNKNOWN_TARGET_STATE, source=UNKNOWN_SOURCE_STATE;
        if(fTarget != null){
            if(fTarget.getSourceStateId() != null){
                source = fTarget.getSourceStateId().getStringIdentifier();
            }
            if(fTarget.getTargetStateId() != null){
                target = fTarget.getTargetStateId().getStringIdentifier();
            }
        }
        return CombinedIdentifier.of(source, target, fWorkItemId);
    }

    @Override
    public ItemType getItemType() {
        return ItemType.StateTransition;
    }

    @Override
    public String getStateId() {
        return null;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

}
