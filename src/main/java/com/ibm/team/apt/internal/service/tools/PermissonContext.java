/*
 * Sets the access context id on repository items. setPublic marks an item public. setDefault works
 * out the context from the item's type and follows owners, such as plan records, shared plan
 * modes, wiki pages and attachments, until it reaches a project area, team area or contributor.
 * fromOwner copies the context from a given owner. setPublic and fromOwner switch to a working
 * copy when the item is not one, so callers must keep the returned item.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

public class PermissonContext {

	public static <T extends IItem> T setPublic( T item ) {
		// Only a working copy is changed; the object passed in is left alone when it is not one.
		if( !item.isWorkingCopy() ) {
			item = (T) item.getWorkingCopy();
		}
		item.setContextId( IContext.PUBLIC );
		return item;
	}
	
	public static UUID setDefault( IItem item, IRepositoryItemService itemService)
			throws TeamRepositoryException {
		// No working copy is taken here, so the given item must already accept setContextId; an
		// unmatched type gives null, and null is set as is.
		UUID contextId = getContextId(item, itemService);
		item.setContextId(contextId);
		return contextId;
	}

	private static UUID getContextId(IItem item, IRepositoryItemService itemService)
			throws TeamRepositoryException {
		UUID result = null;

		// Project areas and contributors are their own context, and team areas use their project
		// area's id.
		if (item instanceof IProjectArea) {
			result = item.getItemId();
		} else if (item instanceof ITeamArea) {
			result = ((ITeamArea) item).getProjectArea().getItemId();
		} else if (item instanceof IContributor) {
			result = item.getItemId();
		} else if (item instanceof IIterationPlanRecord) {
			IProcessAreaHandle owner = ((IIterationPlanRecord) item).getOwner();
			// An owned item takes its owner's context, fetched complete and resolved recursively;
			// for example, a plan owned by a team area ends with that team's project area id. A
			// missing owner makes the item public.
			if (itemService.itemExists(owner)) {
				result = getContextId((IItem) itemService.fetchItem(owner,
						IRepositoryItemService.COMPLETE), itemService);
			} else {
				result = IContext.PUBLIC;
			}
		} else if (item instanceof ISharedPlanMode) {
			IItemHandle owner = ((ISharedPlanMode) item).getOwner();
			if (itemService.itemExists(owner)) {
				result = getContextId((IItem) itemService.fetchItem(owner,
						IRepositoryItemService.COMPLETE), itemService);
			} else {
				result = IContext.PUBLIC;
			}
		} else if (item instanceof IWikiPage) {
			IWikiPage wikiPage = (IWikiPage) item;
			// A wiki page carrying the null-page wiki id is public without its owner being
			// checked.
			if (!"WikiService$Internal:NullPage".equals(wikiPage.getWikiID()) && //$NON-NLS-1$
							itemService.itemExists(wikiPage.getOwner())) {
				result = getContextId((IItem) itemService.fetchItem(
						wikiPage.getOwner(), IRepositoryItemService.COMPLETE),
						itemService);
			} else {
				result = IContext.PUBLIC;
			}
		} else if (item instanceof IWikiPageAttachment) {
			IWikiPageHandle owner = ((IWikiPageAttachment) item).getOwner();
			if (itemService.itemExists(owner)) {
				result = getContextId((IItem) itemService.fetchItem(owner,
						IRepositoryItemService.COMPLETE), itemService);
			} else {
				result = IContext.PUBLIC;
			}
		} else if (item instanceof IContributorAbsence) {
			// white listed: always public
			result = IContext.PUBLIC;
		} else if (item instanceof IContributorResourceDetails) {
			// white listed: always public
			result = IContext.PUBLIC;
		} else if (item instanceof IWorkResourceDetails) {
			// white listed: always public
			result = IContext.PUBLIC;
		}
		// null for any item type not listed above.
		return result;
	}

	/**
	 * Only team area, project area, contributor, plan record and wiki page owners are accepted;
	 * plan records and wiki pages pass on the context id they already carry.
	 */
	public static <T extends IItem> T fromOwner( T item, IItem owner ) {
		UUID contextId = null;
		if( owner instanceof ITeamArea ) {
			contextId = ((ITeamArea) owner).getProjectArea().getItemId();
		} else if( owner instanceof IProjectArea ) {
			contextId = owner.getItemId();
		} else if( owner instanceof IContributor  ) {
			contextId = owner.getItemId();
		} else if( owner instanceof IIterationPlanRecord  ) {
			contextId = owner.getContextId();			
		} else if( owner instanceof IWikiPage  ) {
			contextId = owner.getContextId();			
		} else { 
			throw new IllegalArgumentException( "Illegal item type" ); //$NON-NLS-1$
		}
		
	  // An owner with no context id is rejected before the item is touched.
	  if( contextId == null ) {
			throw new IllegalArgumentException( "no context id" ); //$NON-NLS-1$
	  }
		
		if( !item.isWorkingCopy() ) {
			item = (T) item.getWorkingCopy();
		}
		item.setContextId( contextId  );
		return item;
	}
	

}
