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

	String IDENTIFIER_PROPERTY = "identifier"; //$NON-NLS-1$
	String DISPLAY_NAME_PROPERTY = "displayName"; //$NON-NLS-1$
	String TYPE_PROPERTY = "attributeType"; //$NON-NLS-1$
	String BUILT_IN_PROPERTY = "builtIn"; //$NON-NLS-1$
	String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$

	String getIdentifier();

	String getDisplayName();

	void setDisplayName(String displayName);

	/** An internal attribute is hidden from users. */
	void setInternal(boolean internal);

	/** The type: string, integer, long, duration, timestamp, boolean, type, contributor, category, interval, state, resolution, or an enumeration's id. */
	String getAttributeType();

	boolean isBuiltIn();

	IProjectAreaHandle getProjectArea();

	/** The value that stands for "no value": the specification's null value, else null. */
	default Object getNullValue(IAuditableCommon auditableCommon, IProgressMonitor monitor) {
		Object nullValue = ItemType.of(this).get("nullValue"); //$NON-NLS-1$
		return nullValue == null ? null : WorkItemServer.value(this, nullValue);
	}
}
