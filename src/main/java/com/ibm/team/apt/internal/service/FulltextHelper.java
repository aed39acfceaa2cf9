/*
 * Builds URIReference values that describe iteration plans and wiki pages as a display name, a
 * details string, an item-type string and the item's relative URI. The full builders fetch related
 * items through the supplied IRepositoryItemService: the iteration and the owning process area for
 * plans, and the page owner for wiki pages. Each fetch asks only for the properties that are read
 * afterwards. The partial builders need no service and take only type and URI from the handle.
 * resolveOwningPlan separately fetches the plan that owns a wiki page, if there is one.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URI;

public class FulltextHelper {
	
	
	private static final String NLS_PROJECT_AREA_PAGE_NAME = "FulltextHelper.ProjectAreaPageName"; //$NON-NLS-1$
	private static final String NLS_TEAM_AREA_PAGE_NAME = "FulltextHelper.TeamAreaPageName"; //$NON-NLS-1$
	private static final String NLS_CONTRIBUTOR_PAGE_NAME = "FulltextHelper.ContributorPageName"; //$NON-NLS-1$
	private static final String NLS_HOME_PAGE_NAME = "FulltextHelper.HomePageName"; //$NON-NLS-1$
	private static final String NLS_OVERVIEW_PAGE_NAME = "FulltextHelper.OverviewPageName"; //$NON-NLS-1$

	/**
	 * Each type string joins the item type's namespace URI and name with a dot. The full and
	 * partial builders share these constants, so their references agree on type.
	 */
	static final String PLAN_TYPE = IIterationPlanRecord.ITEM_TYPE.getNamespaceURI() + "." + IIterationPlanRecord.ITEM_TYPE.getName(); //$NON-NLS-1$
	static final String WIKI_TYPE = IWikiPage.ITEM_TYPE.getNamespaceURI() + "." + IWikiPage.ITEM_TYPE.getName(); //$NON-NLS-1$

	/**
	 * The name is the plan name, extended with the iteration label when the label is non-null. The
	 * details are the owning process area's name, or an empty string. Each call makes two fetches,
	 * one for the iteration and one for the owner.
	 */
	public static URIReference createURIReference(IIterationPlanRecord plan, IRepositoryItemService repositoryService) throws TeamRepositoryException {
		Location itemLocation = Location.itemLocation(plan, null);
		URI uri = itemLocation.toRelativeUri();        
		// Calculate appropriate type, name, and description for plan
		String type = PLAN_TYPE;  
		String name = plan.getName();
		String details = "";
		IIterationHandle interval = plan.getIteration();
		
		// The iteration is fetched with the UI profile's properties only, and getLabel below reads
		// from this partial item.
		IIteration resolvedInterval = (IIteration) repositoryService.fetchItem(interval, Iterations.UI_PROFILE.getPropertiesArray());

		if (resolvedInterval.getLabel() != null)
		{
			// The message takes the plan name as its first argument and the iteration label as its
			// second. A null label leaves the bare plan name.
			name = com.ibm.team.repository.common.util.NLS.bind(Messages.getClientString("APTServicePlugin.PlanNameWithIterationSuffix"), name, new Object[] {resolvedInterval.getLabel()}); //$NON-NLS-1$			
		}
		
        // The plan's owner is assumed to be a process area; its name is used as details.
        IProcessAreaHandle teamMemberAreaHandle = plan.getOwner();
        // Only the name property is requested. The cast throws ClassCastException if the fetched
        // owner is not a process area.
        IProcessArea teamMemberArea = (IProcessArea) repositoryService.fetchItem(teamMemberAreaHandle,
                new String[] {"name" }); //$NON-NLS-1$
		// A null owner name leaves details as the empty string set above.
		if (teamMemberArea.getName() != null) {
			details = teamMemberArea.getName();
		}

		return new URIReference(name, details, type, uri);
	}

	/**
	 * Dispatches on the handle's runtime type to the typed overloads. A handle that is neither a
	 * plan handle nor a wiki page handle raises IllegalArgumentException carrying its item type
	 * name. A null handle fails both checks and then throws NullPointerException at getItemType.
	 */
	public static URIReference createPartialURIReference(IItemHandle handle) {
		if (handle instanceof IIterationPlanRecordHandle) {
			return createPartialURIReference((IIterationPlanRecordHandle) handle);
		} else if (handle instanceof IWikiPageHandle) {
			return createPartialURIReference((IWikiPageHandle) handle);
		}
		
		throw new IllegalArgumentException(handle.getItemType().getName());
	}


	/**
	 * Only the type and relative URI come from the handle. Name and details are the fixed literals
	 * "name" and "details", so no item is fetched.
	 */
	public static URIReference createPartialURIReference(IIterationPlanRecordHandle plan) {
		Location itemLocation = Location.itemLocation(plan, null);
		URI uri = itemLocation.toRelativeUri();
		return new URIReference("name", "details", PLAN_TYPE, uri); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Same shape as the plan overload, but with the wiki type constant.
	 */
	public static URIReference createPartialURIReference(IWikiPageHandle wiki) {
		Location itemLocation = Location.itemLocation(wiki, null);
		URI uri = itemLocation.toRelativeUri();
		return new URIReference("name", "details", WIKI_TYPE, uri); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The owner is resolved once, and that partial item is shared by createName and createDetails.
	 * Both therefore see the same owner, and only one fetch happens.
	 */
	public static URIReference createURIReference(IWikiPage page, IRepositoryItemService service) throws TeamRepositoryException {	
		URI uri = createURI(page);
		String type = WIKI_TYPE;
		IItem partlyResolvedContainer = partlyResolveContainer(page, page.getOwner(), service);
		String name = createName(page, partlyResolvedContainer);
		String details = createDetails(page, partlyResolvedContainer);
		
		return new URIReference(name, details, type, uri);
	}

	private static URI createURI(IWikiPage page) {
		Location itemLocation = Location.itemLocation(page, null);
		URI uri = itemLocation.toRelativeUri();
		return uri;
	}

	/**
	 * Only the name property is fetched, and only for contributor, team area, project area and
	 * plan owners. Any other owner yields null, so createName falls back to the bare title and
	 * createDetails to "".
	 */
	private static IItem partlyResolveContainer(IWikiPage page, IItemHandle owner, IRepositoryItemService service) throws TeamRepositoryException {
		if (owner instanceof IContributorHandle) {
			return service.fetchItem(owner, new String[] {IContributor.NAME_PROPERTY});
		} else if (owner instanceof ITeamAreaHandle) {
			return service.fetchItem(owner, new String[] {"name"}); //$NON-NLS-1$
		} else if (owner instanceof IProjectAreaHandle) {
			return service.fetchItem(owner, new String[] {"name"}); //$NON-NLS-1$
		} else if (owner instanceof IIterationPlanRecordHandle) {
			return service.fetchItem(owner, new String[] {IIterationPlanRecord.NAME_PROPERTY}); // a plan's page without a name is its overview
		} else {
			return null; // other owners are not resolved
		}
	}

	/**
	 * The title is the page name, falling back to the wiki ID. A missing or empty title becomes
	 * the overview name for plan-owned pages and the home page name otherwise. For example, a
	 * plan-owned page with a null name and an empty wiki ID gets the overview name, which is
	 * returned unchanged because plans match none of the owner branches below.
	 */
	private static String createName(IWikiPage page, IItem owner) {
		// A non-null but empty name is kept here instead of falling back to the wiki ID, and is
		// then replaced by a default title below.
		String title = (page.getName() != null) ? page.getName() : page.getWikiID();
		if (title == null || title.length() == 0)
		{
			if (owner instanceof IIterationPlanRecord)
			{
				title = Messages.getClientString(NLS_OVERVIEW_PAGE_NAME);
			}
			else
			{
				title = Messages.getClientString(NLS_HOME_PAGE_NAME);
			}
		}
		
		// Contributor, team area and project area owners wrap the title in an owner-specific
		// message, with the owner's name as the second argument. A plan owner or a null owner
		// returns the title alone.
		if (owner instanceof IContributor) {
			return com.ibm.team.repository.common.util.NLS.bind(Messages.getClientString(NLS_CONTRIBUTOR_PAGE_NAME), title, new Object[] {((IContributor) owner).getName()});   //$$NON-NLS-1$$
		} else if (owner instanceof ITeamArea) {
			return com.ibm.team.repository.common.util.NLS.bind(Messages.getClientString(NLS_TEAM_AREA_PAGE_NAME), title, new Object[] {((ITeamArea) owner).getName()});   //$$NON-NLS-1$$
		} else if (owner instanceof IProjectArea) {
			return com.ibm.team.repository.common.util.NLS.bind(Messages.getClientString(NLS_PROJECT_AREA_PAGE_NAME), title, new Object[] {((IProjectArea) owner).getName()});   //$$NON-NLS-1$$
		}
		return title;
	}

	/**
	 * Covers the same owner cases as createName: the owner's name for contributors, team areas and
	 * project areas, and an empty string for plans and unresolved owners.
	 */
	private static String createDetails(IWikiPage page, IItem owner) {
		if (owner instanceof IContributor) {
			return ((IContributor) owner).getName();
		} else if (owner instanceof ITeamArea) { 
			return ((ITeamArea) owner).getName();
		} else if (owner instanceof IProjectArea) {
			return ((IProjectArea) owner).getName();
		}
		return "";
	}
	
	/**
	 * Returns the page's owning plan with its id, name, iteration and owner properties. Returns
	 * null when the owner is not a plan, or when the plan cannot be found.
	 */
	public static IIterationPlanRecord resolveOwningPlan(IWikiPage page, IRepositoryItemService service) throws TeamRepositoryException {
		IItemHandle owner = page.getOwner();
		if (owner instanceof IIterationPlanRecordHandle) {
			try {
				return (IIterationPlanRecord) service.fetchItem(owner, 
						new String[] {
								IIterationPlanRecord.ITEM_ID_PROPERTY,
								IIterationPlanRecord.NAME_PROPERTY, 
								IIterationPlanRecord.ITERATION_PROPERTY, 
								IIterationPlanRecord.OWNER_PROPERTY});
			} catch (ItemNotFoundException nfe) {
				// A missing plan is logged with the owner's UUID instead of being propagated. Any
				// other TeamRepositoryException from the fetch still reaches the caller.
				APTServicePlugin.getDefault().log(
						com.ibm.team.repository.common.util.NLS.bind(
								Messages.getServerString("FulltextHelper.PlanNotFound"), owner.getItemId().getUuidValue(), new Object[0])); //$NON-NLS-1$
			}
		} 
		
		return null;
		
	}

}
