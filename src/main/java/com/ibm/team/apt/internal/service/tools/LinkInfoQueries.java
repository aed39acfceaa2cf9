/*
 * Two query bases built on DataInQuery. EndPointQuery finds links of the given types that have one
 * end in the input set of work items and passes each link to accept as a LinkInfo. WorkItemQuery
 * takes LinkInfo values as input, queries the work items at one chosen end of them, and passes
 * each to accept as a WorkItemInfo. Subclasses supply the two accept methods.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.common.util.DataInQuery;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel.AuditableLinkQueryModel;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Queries some target property of work items.
 * Filters results based on the link type.
 */
public class LinkInfoQueries {
	
	/**
	 * SOURCE descriptors match links whose target is in the input set, so the sources are found;
	 * TARGET descriptors match links whose source is in the set.
	 */
	public static abstract class EndPointQuery<P> extends DataInQuery<AuditableLinkQueryModel, P> {
		
		private Collection<? extends LinkQueryDescriptor> fDescriptors;
		private Collection<LinkQueryDescriptor> fSourceDescriptors;
		private Collection<LinkQueryDescriptor> fTargetDescriptors;
		private IProjectAreaHandle fProjectArea;

		
		public EndPointQuery( LinkQueryDescriptor descriptor, IProjectAreaHandle projectArea ) {
			this( Collections.singletonList( descriptor ), projectArea );
		}

		public EndPointQuery( Collection<? extends LinkQueryDescriptor> descriptors, IProjectAreaHandle projectArea ) {
			super( AuditableLinkQueryModel.ROOT );
			fDescriptors= descriptors;
			fProjectArea= projectArea;
			fSourceDescriptors= new ArrayList<LinkQueryDescriptor>();
			fTargetDescriptors= new ArrayList<LinkQueryDescriptor>();
			// Each descriptor goes into exactly one of the two lists, according to its mode.
			for( LinkQueryDescriptor descriptor : fDescriptors ) {
				switch( descriptor.getLinkMode() ) {
				case SOURCE:
					fSourceDescriptors.add( descriptor );
					break;
				case TARGET:
					fTargetDescriptors.add( descriptor );
				}
			}
		}

		@Override
		protected void select( IDataQuery query, AuditableLinkQueryModel queryModel ) {
			// Columns are selected in the order LinkInfo reads them: source id, target id, link
			// name; distinct drops repeated rows.
			query.select( queryModel.sourceRef().referencedItem().itemId(), queryModel.targetRef().referencedItem().itemId(), queryModel.name() );
			query.distinct();
		}
		
		@Override
		protected IPredicate createPredicate( IDataQuery query, AuditableLinkQueryModel queryModel, List<Object> parameters ) {
			IPredicate predicate = null;
			
			IPredicate sourcePredicate = null;
			if ( !fSourceDescriptors.isEmpty() ) {
				for ( LinkQueryDescriptor ld : fSourceDescriptors ) {
					// Each link type value is appended just before its string placeholder is
					// created, so values and placeholders stay in the same order. For example, two
					// SOURCE types A and B with a project area give parameters A, B, the input
					// set, then the project area.
					parameters.add( ld.getLinkType() );
					if ( sourcePredicate == null ) {						
						sourcePredicate = queryModel.name()._eq( query.newStringArg() );
					}
					else {
						sourcePredicate = sourcePredicate._or( queryModel.name()._eq( query.newStringArg() ) );
					}
				}
				// fillParameters runs right before createItemHandleArgs so that the input set's
				// values line up with the IN placeholders.
				fillParameters( parameters );
				sourcePredicate = sourcePredicate._and( queryModel.targetRef().referencedItem()._in( createItemHandleArgs() ) );
				if ( fProjectArea != null ) {
					parameters.add( fProjectArea );
					// The project area is checked on the work item at the other end of the link,
					// the source here, by reading that end as a work item.
					sourcePredicate = sourcePredicate._and( ((WorkItemQueryModel)queryModel.sourceRef().referencedItem()
							._target( WorkItemQueryModel.ROOT )).projectArea()._eq( query.newItemHandleArg() ) );
				}
				predicate = sourcePredicate;
			}
			
			IPredicate targetPrecidate = null;
			if ( !fTargetDescriptors.isEmpty() ) {
				for ( LinkQueryDescriptor ld : fTargetDescriptors ) {
					parameters.add( ld.getLinkType() );
					if ( targetPrecidate == null ) {						
						targetPrecidate= queryModel.name()._eq( query.newStringArg() );
					}
					else {
						targetPrecidate= targetPrecidate._or( queryModel.name()._eq( query.newStringArg() ) );
					}
				}
				fillParameters( parameters );
				targetPrecidate= targetPrecidate._and( queryModel.sourceRef().referencedItem()._in( createItemHandleArgs() ) );
				if ( fProjectArea != null ) {
					parameters.add( fProjectArea );
					// Here the project area is checked on the target, the end opposite the input
					// set.
					targetPrecidate= targetPrecidate._and( ((WorkItemQueryModel)queryModel.targetRef()
							.referencedItem()._target( WorkItemQueryModel.ROOT )).projectArea()._eq( query.newItemHandleArg() ) );
				}
				
				if ( predicate == null ) {
					predicate = targetPrecidate;
				}
				else {
					// A link matching either the source group or the target group is returned.
					predicate= predicate._or( targetPrecidate );
				}
			}
			

			// At least one descriptor is required, because predicate is still null when both lists
			// are empty; archived links are left out in both groups.
			predicate= predicate._and( queryModel.archived()._isFalse() );
			return predicate;
		}

		protected void accept( IDataRow row ) {
			accept( new LinkInfo( row ) );
		}

		protected abstract void accept( LinkInfo linkInfo );
	}
	
	/**
	 * The input values are LinkInfo objects, and each one contributes the item id of the end named
	 * by the mode: the target for TARGET and the source otherwise.
	 */
	public static abstract class WorkItemQuery extends DataInQuery<WorkItemQueryModel, LinkInfo> {

		private LinkMode fMode;
		
		/**
		 * The selector sets the columns in select and reads rows back into WorkItemInfo in accept.
		 */
		private WorkItemInfo.Selector fSelector= new WorkItemInfo.Selector();

		public WorkItemQuery( LinkMode mode ) {
			super( WorkItemQueryModel.ROOT );
			fMode= mode;
		}
		
		@Override
		protected void select( IDataQuery query, WorkItemQueryModel queryModel ) {
			fSelector.select( query, queryModel );
		}
		
		@Override
		protected IPredicate createPredicate( IDataQuery query, WorkItemQueryModel queryModel, List<Object> parameters ) {
			fillParameters( parameters );
			// Matches work items whose id is in the set of ids taken from the input links by
			// getQueryParameter.
			return queryModel.itemId()._in( createUUIDArgs() );
		}
		
		@Override
		protected Object getQueryParameter( LinkInfo value ) {
			if ( fMode == LinkMode.TARGET ) {
				return value.getTarget().getItemId();
			}
			else {
				return( value.getSource().getItemId() );
			}
		}
		
		protected void accept( IDataRow row ) {
			accept( fSelector.createWorkItemInfo( row ) );
		}

		protected abstract void accept( WorkItemInfo info );
	}
}
