// Stand-in for the work item component's attribute of a project area, made from its process specification.
package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.IAuditableCommon;

import org.eclipse.core.runtime.IProgressMonitor;

import standin.ItemType;
import standin.WorkItemServer;

public interface IAttribute extends IAuditable, IAttributeHandle {

	IItemType ITEM_TYPE = ItemType.create("Attribute", "com.ibm.team.workitem", IAttribute.class, IAttributeHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String getIdentifier();

	String getDisplayName();

	/** The type: string, integer, long, duration, timestamp, boolean, contributor, category, iteration, state, or an enumeration's id. */
	String getAttributeType();

	boolean isBuiltIn();

	IProjectAreaHandle getProjectArea();

	/** The value that stands for "no value": the specification's null value, else null. */
	default Object getNullValue(IAuditableCommon auditableCommon, IProgressMonitor monitor) {
		Object nullValue = ItemType.of(this).get("nullValue"); //$NON-NLS-1$
		return nullValue == null ? null : WorkItemServer.value(this, nullValue);
	}
}
