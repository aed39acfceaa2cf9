/*
 * Holds one link between two work items as a source handle, a target handle and a link type name,
 * built either directly or from a query row.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class LinkInfo {

	private static final int SOURCE_INDEX= 0;

	private static final int TARGET_INDEX= 1;
	
	private static final int TYPE_INDEX= 2;
	
	private IWorkItemHandle fSource;

	private IWorkItemHandle fTarget;

	private String fType;

	public LinkInfo( IDataRow row ) {
		// Columns 0 and 1 hold item ids as strings and column 2 holds the link name, matching the
		// order EndPointQuery selects them in; the handles carry only the item id.
		fSource= (IWorkItemHandle)IWorkItem.ITEM_TYPE.createItemHandle( UUID.valueOf( row.getString( SOURCE_INDEX) ), null );
		fTarget= (IWorkItemHandle)IWorkItem.ITEM_TYPE.createItemHandle( UUID.valueOf( row.getString( TARGET_INDEX) ), null );
		fType= row.getString( TYPE_INDEX );
	}
	
	public LinkInfo( IWorkItemHandle source, IWorkItemHandle target, String type ) {
		fSource= source;
		fTarget= target;
		fType= type;
	}
	
	public IWorkItemHandle getSource() {
		return fSource;
	}
	
	public IWorkItemHandle getTarget() {
		return fTarget;
	}
	
	public String getType() {
		return fType;
	}
	
}
