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

	int getId();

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

	/** Built-in attributes are always set; a custom one is set once the work item holds a value for it. */
	default boolean isAttributeSet(IAttribute attribute) {
		return attribute.isBuiltIn() || ItemType.of(this).getProperties().containsKey(attribute.getIdentifier());
	}
}
