// Stand-in for the work item component's work item: built-in attributes are properties named by their attribute ids, custom attributes too.
package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;
import standin.WorkItemServer;

public interface IWorkItem extends IAuditable, IWorkItemHandle {

	IItemType ITEM_TYPE = ItemType.create("WorkItem", "com.ibm.team.workitem", IWorkItem.class, IWorkItemHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String STATE_PROPERTY = "internalState"; //$NON-NLS-1$
	String RESOLUTION_PROPERTY = "internalResolution"; //$NON-NLS-1$
	String TARGET_PROPERTY = "target"; //$NON-NLS-1$
	String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$
	String STATE_TRANSITIONS_PROPERTY = "stateTransitions"; //$NON-NLS-1$

	ItemProfile<IWorkItem> DEFAULT_PROFILE = ItemProfile.createProfile(ITEM_TYPE, "id", "summary", "workItemType", STATE_PROPERTY, RESOLUTION_PROPERTY, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"owner", "category", TARGET_PROPERTY, PROJECT_AREA_PROPERTY); //$NON-NLS-1$ //$NON-NLS-2$

	int getId();

	String getSummary();

	String getWorkItemType();

	IProjectAreaHandle getProjectArea();

	IIterationHandle getTarget();

	default Identifier<IState> getState2() {
		Object state = ItemType.of(this).get(STATE_PROPERTY);
		return state == null ? null : Identifier.create(IState.class, state.toString());
	}

	/** The value of the attribute, or the attribute's null value when the work item holds none. */
	default Object getValue(IAttribute attribute) {
		Object value = ItemType.of(this).get(attribute.getIdentifier());
		return value == null ? attribute.getNullValue(null, null) : WorkItemServer.value(attribute, value);
	}

	/** The label the work item component's label provider gives: the number and the summary. */
	default String getLabel() {
		return com.ibm.team.workitem.common.text.WorkItemTextUtilities.getWorkItemText(String.valueOf(getId()), getSummary());
	}

	/** The changes of the work item's state, oldest first. */
	@SuppressWarnings("unchecked")
	default java.util.List<IStateTransition> getStateTransitions() {
		Object transitions = ItemType.of(this).get(STATE_TRANSITIONS_PROPERTY);
		return transitions == null ? java.util.Collections.<IStateTransition> emptyList() : (java.util.List<IStateTransition>) transitions;
	}

	/** Whether the attribute is one of the work item's project area. */
	default boolean hasAttribute(IAttribute attribute) {
		return attribute.getProjectArea().sameItemId(getProjectArea());
	}

	/** Built-in attributes are always set; a custom one is set once the work item holds a value for it. */
	default boolean isAttributeSet(IAttribute attribute) {
		return attribute.isBuiltIn() || ItemType.of(this).getProperties().containsKey(attribute.getIdentifier());
	}
}
