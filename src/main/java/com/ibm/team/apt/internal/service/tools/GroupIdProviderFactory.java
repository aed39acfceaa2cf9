/*
 * Maps a plan view's group mode id to a provider that tells a work item query which column to
 * group by and turns that column's value in each result row into a group key string. Callers first
 * add the element from getSelectionElement to the query, then call getGroupId with each row and
 * that column's position. A null view, a null group mode or an unrecognised id yields null instead
 * of a provider, so callers must check for it. The providers keep no state.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;

public class GroupIdProviderFactory {
	
	/**
	 * Group key used when a row has no value in the grouping column, and for every row in the
	 * "none" mode, so all such rows fall into one shared group.
	 */
	public static final String NO_GROUP_ID= ""; //$NON-NLS-1$

	public interface IGroupIdProvider {

		ISelectionElement getSelectionElement( WorkItemQueryModel queryModel );
		/**
		 * position is the index of the selected grouping column within the row.
		 */
		String getGroupId( IDataRow row, int position );
		
	}
	
	public static abstract class AbstractGroupIdProvider implements IGroupIdProvider {

		public AbstractGroupIdProvider() {
		}
		
		// default implementation: works for UUID values
		public String getGroupId( IDataRow row, int position ) {
			// Owner, iteration and category columns hold item ids, so the key is the UUID's string
			// form; a null UUID maps to NO_GROUP_ID.
			UUID value= row.getUUID( position );
			return value != null ? value.getUuidValue() : NO_GROUP_ID;
		}
		
	}
	
	public static IGroupIdProvider getGroupIdProvider( IPlanModeDescription planView ) {
		// No group mode means no grouping, signalled by a null provider rather than the "none"
		// provider.
		if( planView == null || planView.getGroupMode() == null )
			return null;
		
		String id= planView.getGroupMode().getId();
		if( "com.ibm.team.apt.groupmode.owner".equals( id ) )  //$NON-NLS-1$
			return new AbstractGroupIdProvider() {
			
				public ISelectionElement getSelectionElement( WorkItemQueryModel queryModel ) {
					return queryModel.owner().itemId();
				}
			};
		else
		if( "com.ibm.team.apt.groupmode.priority".equals( id ) )  //$NON-NLS-1$
			return new AbstractGroupIdProvider() {
			
				public ISelectionElement getSelectionElement( WorkItemQueryModel queryModel ) {
					return queryModel.internalPriority();
				}

				// Priority is read as a string column, so the UUID-based default is replaced.
				public String getGroupId( IDataRow row, int position ) {
					String value= row.getString( position );
					return value != null ? value : NO_GROUP_ID;
				}
			};
		else
		if( "com.ibm.team.apt.groupmode.iteration".equals( id ) )  //$NON-NLS-1$
			return new AbstractGroupIdProvider() {
			
				public ISelectionElement getSelectionElement( WorkItemQueryModel queryModel ) {
					return queryModel.target().itemId();
				}
			};
		else
		if( "com.ibm.team.apt.groupmode.category".equals( id ) )  //$NON-NLS-1$
			return new AbstractGroupIdProvider() {
			
				public ISelectionElement getSelectionElement( WorkItemQueryModel queryModel ) {
					return queryModel.category().itemId();
				}
			};
		else
		if( "com.ibm.team.apt.groupmode.tags".equals( id ) )  //$NON-NLS-1$
			return new AbstractGroupIdProvider() {
			
				public ISelectionElement getSelectionElement( WorkItemQueryModel queryModel ) {
					return queryModel.internalTags();
				}

				// The tags column is read as one string, so the whole tag value forms a single
				// group key.
				public String getGroupId( IDataRow row, int position ) {
					String value= row.getString( position );
					return value != null ? value : NO_GROUP_ID;
				}
			};
		else
		if( "com.ibm.team.apt.groupmode.none".equals( id ) )  //$NON-NLS-1$
			return new AbstractGroupIdProvider() {
			
				// The "none" mode returns no selection element and ignores the row in getGroupId,
				// putting every work item in the one NO_GROUP_ID group.
				public ISelectionElement getSelectionElement( WorkItemQueryModel queryModel ) {
					return null;
				}

				public String getGroupId( IDataRow row, int position ) {
					return NO_GROUP_ID;
				}
			};
	
		// Any group mode id not matched above gets no provider.
		return null;
	}

}
