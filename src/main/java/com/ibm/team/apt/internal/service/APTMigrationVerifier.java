/*
 * Checks a repository after migration and reports the findings as one Eclipse status. verify first
 * looks up a sample plan by a fixed name; if exactly one exists, solidVerification checks its
 * states, attached wiki pages and page content, then saves a new plan and page to show that writes
 * succeed. blindVerification then fetches every wiki page and every iteration plan and checks each
 * one. All checks append to one shared status list, which multiStatus sorts and wraps; a
 * TeamRepositoryException from any step ends the run and is added as an error entry.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanSaveResult;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiService;
import com.ibm.team.apt.internal.common.wiki.model.query.BaseWikiPageQueryModel;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.verifiers.AbstractRepositoryVerifier;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Verifies the imported repository
 */
@SuppressWarnings("restriction")
public class APTMigrationVerifier extends AbstractRepositoryVerifier {

	@Override
	public IStatus verify(int level) {
		// Every check appends to this list and the result is built only at the end, so checks keep
		// running after one reports a problem.
		List<IStatus> multiStatus = new LinkedList<IStatus>();
		try {
			IIterationPlanRecordHandle planHandle = findSamplePlan();
			if (planHandle != null) {
				// This INFO entry means a run that finds the sample plan never reports the OK
				// status, even when no check fails.
				multiStatus.add(status(IStatus.INFO, NLS.bind(Messages.getServerString("APTMigrationVerifier.PERFORM_SOLID_VERIFICATION"), planHandle.getItemId()))); //$NON-NLS-1$
				solidVerification(multiStatus, planHandle);
			}
			blindVerification(multiStatus);
		} catch (TeamRepositoryException e) {
			// Passing the message as the argument to "%s" keeps any percent sign in it from being
			// read as a format directive by String.format. The exception stops the remaining
			// checks, but entries added before it are still reported.
			multiStatus.add(error(e, "%s", e.getMessage())); //$NON-NLS-1$
		}
		
		return multiStatus(multiStatus);
	}

	private void solidVerification(List<IStatus> stati, IIterationPlanRecordHandle planHandle) throws TeamRepositoryException {
		IRepositoryItemService repositoryService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// check iteration plan
		IIterationPlanRecord plan = fetchComplete(planHandle);
		checkIterationPlan(plan, stati);
		
		// verify two states
		IAuditableHandle[] allStates = repositoryService.fetchAllStates(plan);
		// The sample plan is expected to have exactly two stored states; any other count is an
		// error, but checking continues.
		if (allStates.length != 2) {
			stati.add(status(IStatus.ERROR, NLS.bind(Messages.getServerString("APTMigrationVerifier.PLAN_NOT_TWO_STATES"), plan.getName(), plan.getItemId()))); //$NON-NLS-1$
		}
		
		// verify attachment of the old page
		IWikiService wikiService = (IWikiService) getService(IWikiService.class);
		IWikiPage[] pages = wikiService.findAllPagesUsingOwner(plan);
		// Exactly two pages are expected: an overview page and one other. With no pages, or with
		// only an overview page, nothing is left to check, so the method returns; with a single
		// non-overview page it carries on.
		if (pages.length != 2) {
			stati.add(status(IStatus.ERROR, NLS.bind(Messages.getServerString("APTMigrationVerifier.PLAN_NOT_TWO_ATTACHED_PAGES"), plan.getName(), plan.getItemId()))); //$NON-NLS-1$
			if (pages.length == 0 || pages.length == 1 && pages[0].getWikiID().equalsIgnoreCase("overview")) { //$NON-NLS-1$
				return;
			}
		}
		// The page checked is the one not named overview (ignoring case): if the first page is
		// overview the second is taken, otherwise the first.
		IWikiPage page = (pages[0].getWikiID().equalsIgnoreCase("overview")) //$NON-NLS-1$
			? pages[1] : pages[0];
		// The whole wiki ID must match, so NewWikiPage_12 passes while NewWikiPage_ or
		// NewWikiPage_1a fail.
		if (!page.getWikiID().matches("NewWikiPage_\\d+")) { //$NON-NLS-1$
			stati.add(status(IStatus.ERROR, NLS.bind(Messages.getServerString("APTMigrationVerifier.PLAN_PAGE_WRONG_WIKI_ID"), page.getWikiID(), page.getItemId()))); //$NON-NLS-1$
		}
		
		// verify the binary data of the new page
		allStates = repositoryService.fetchAllStates(page);
		// Content is checked only when the page has exactly two states, and the second state in
		// the returned array is the one read.
		if (allStates.length == 2) {
			IWikiPage state = (IWikiPage) repositoryService.fetchState(allStates[1], IRepositoryItemService.COMPLETE);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			IContentService service = (IContentService) getService(IContentService.class);
			service.retrieveContent(state.getContent(), outStream);
			// The bytes are decoded with the platform default charset before the comparison.
			String content = new String(outStream.toByteArray());
			if (!"ThisIsWikiPageContent".equals(content)) { //$NON-NLS-1$
				stati.add(status(IStatus.ERROR, NLS.bind(Messages.getServerString("APTMigrationVerifier.PLAN_PAGE_WRONG_CONTENT"), state.getWikiID(), state.getItemId(), state.getStateId(), content, "ThisIsWikiPageContent"))); //$NON-NLS-1$
			}
		}
		
		// Creates a plan in the sample plan's owner and iteration and a page owned by it, so a
		// failing write surfaces as a TeamRepositoryException caught in verify.
		IIterationPlanRecord newPlan = checkSaveNewPlan(plan.getOwner(), plan.getIteration());
		checkSaveNewPage(newPlan);
	}

	private IIterationPlanRecord checkSaveNewPlan(IProcessAreaHandle teamMemberArea, IIterationHandle iteration) throws TeamRepositoryException {
		// The millisecond timestamp makes the name differ between calls made in different
		// milliseconds.
		String name = "JustForAPTVerification" + String.valueOf(System.currentTimeMillis()); //$NON-NLS-1$
		IIterationPlanRecord plan = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE.createItem();
		plan.setName(name);
		plan.setIteration(iteration);
		plan.setOwner(teamMemberArea);
		// The plan is saved with no pages, and the plan taken from the save result, not the local
		// item, becomes the new page's owner.
		DTO_IterationPlanSaveResult save = ((IIterationPlanService) getService(IIterationPlanService.class)).save(plan.getOwner(), plan, new IWikiPage[0]);
		return save.getIterationPlanRecord();
	}

	private IWikiPage checkSaveNewPage(IItemHandle owner) throws TeamRepositoryException {
		IWikiPage page = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
		page.setWikiID("WikiID" + String.valueOf(System.currentTimeMillis())); //$NON-NLS-1$
		page.setCreator(getAuthenticatedContributor());
		page.setVisible(true);
		page.setOwner(owner);
		IWikiService service = (IWikiService) getService(IWikiService.class);
		return service.savePage(page);
	}

	/**
	 * These checks run whether or not the sample plan was found, and they cover every page and
	 * plan the unfiltered queries return.
	 */
	private void blindVerification(List<IStatus> stati) throws TeamRepositoryException {
		// check all pages
		List<IWikiPage> pages = fetchAllItems(BaseWikiPageQueryModel.WikiPageQueryModel.ROOT);
		for (IWikiPage page : pages) {
			checkWikiPage(page, stati);
		}
		// check all plans
		List<IIterationPlanRecord> plans = fetchAllItems(BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT);
		for (IIterationPlanRecord plan : plans) {
			checkIterationPlan(plan, stati);
		}
	}

	private void checkIterationPlan(IIterationPlanRecord plan, List<IStatus> stati) throws TeamRepositoryException {
		// An empty plan name is reported only as a warning.
		if (plan.getName().length() == 0) {
			stati.add(status(IStatus.WARNING, Messages.getServerString("APTMigrationVerifier.PLAN_NAME_EMPTY"))); //$NON-NLS-1$
		}
		
		// check pages
		boolean overview = false;
		IWikiService wikiService = (IWikiService) getService(IWikiService.class);
		// Any owned page whose wiki ID starts with overview (case-sensitive here) satisfies the
		// check, so a plan with no pages always gets the warning.
		for (IWikiPage wikiPage : wikiService.findAllPagesUsingOwner(plan)) {
			overview |= wikiPage.getWikiID().startsWith("overview"); //$NON-NLS-1$
		}
		if (!overview) {
			stati.add(status(IStatus.WARNING, NLS.bind(Messages.getServerString("APTMigrationVerifier.PLAN_NO_OVERVIEW_PAGE"), plan.getName(), plan.getItemId()))); //$NON-NLS-1$
		}
	}

	private void checkWikiPage(IWikiPage page, List<IStatus> stati) throws TeamRepositoryException {
		// Pages with this wiki ID are skipped entirely and are never reported as lacking an owner.
		if ("WikiService$Internal:NullPage".equals(page.getWikiID())) { //$NON-NLS-1$
			return;
		}
		if (page.getOwner() == null) {
			stati.add(status(IStatus.ERROR, NLS.bind(Messages.getServerString("APTMigrationVerifier.WIKI_PAGE_NO_OWNER"), page.getWikiID(), page.getItemId()))); //$NON-NLS-1$
		}
	}

	private static IStatus error(Exception e, String pattern, Object... params) {
		return new Status(IStatus.ERROR, APTServicePlugin.PLUGIN_ID, String.format(pattern, params), e);
	}
	
	private static IStatus ok(String pattern, Object... params) {
		return new Status(IStatus.OK, APTServicePlugin.PLUGIN_ID, String.format(pattern, params));
	}

	private static IStatus status(int severity, String msg) {
		return new Status(severity, APTServicePlugin.PLUGIN_ID, msg);
	}
	
	/**
	 * An empty list gives the OK status. Otherwise entries are sorted in descending order of
	 * severity, and the first entry's severity picks the summary message.
	 */
	private static IStatus multiStatus(List<IStatus> multiStatus) {
		if (multiStatus.isEmpty())
			return ok(Messages.getServerString("APTMigrationVerifier.OK_MESSAGE")); //$NON-NLS-1$
		else {
			// The comparator subtracts severities so that higher severities sort first. With the
			// Eclipse values INFO 1, WARNING 2, ERROR 4 and CANCEL 8, a list holding one INFO and
			// one ERROR entry sorts the ERROR first, so the summary gets severity 4 and the error
			// message.
			Collections.sort(multiStatus, new Comparator<IStatus>() {
				public int compare(IStatus o1, IStatus o2) { return o2.getSeverity() - o1.getSeverity(); }
			});
			int severity = multiStatus.get(0).getSeverity();
			// Default message, kept only when the severity matches none of the cases below.
			String message = Messages.getServerString("APTMigrationVerifier.ERROR_MESSAGE"); //$NON-NLS-1$
			switch (severity) {
			case IStatus.CANCEL:  message = Messages.getServerString("APTMigrationVerifier.CANCEL_MESSAGE"); break; //$NON-NLS-1$
			case IStatus.ERROR:   message = Messages.getServerString("APTMigrationVerifier.ERROR_MESSAGE"); break; //$NON-NLS-1$
			case IStatus.WARNING: message = Messages.getServerString("APTMigrationVerifier.WARNING_MESSAGE"); break; //$NON-NLS-1$
			case IStatus.INFO:    message = Messages.getServerString("APTMigrationVerifier.INFO_MESSAGE"); break; //$NON-NLS-1$
			case IStatus.OK:      message = Messages.getServerString("APTMigrationVerifier.OK_MESSAGE"); break;  //$NON-NLS-1$
			}
			// The sorted entries become the children, so the most severe findings are listed
			// first.
			return new MultiStatus(APTServicePlugin.PLUGIN_ID, severity, multiStatus.toArray(new IStatus[0]), message, null);
		}
	}

    @SuppressWarnings("unchecked")
	private <T extends IItemHandle> T fetchComplete(IItemHandle handle) throws TeamRepositoryException {
        IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return (T) service.fetchItem(handle, IRepositoryItemService.COMPLETE);
    }
	
	private IIterationPlanRecordHandle findSamplePlan() throws TeamRepositoryException {
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel model = BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// Only a plan with exactly this name matches.
		IPredicate predicate = model.name()._eq("com.ibm.team.apt.service.tests.sampler.[UUID _34ergJgjEdyo4u7QRDb1kg]_0"); //$NON-NLS-1$
		query.filter(predicate);
		IItemQueryPage itemQueryPage =  queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		// Exactly one match is required; zero or several matches return null, and verify then
		// skips the solid checks.
		if (itemQueryPage.getResultSize() == 1)
			return (IIterationPlanRecordHandle) itemQueryPage.handlesAsArray()[0];
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> fetchAllItems(IItemQueryModel model) throws TeamRepositoryException  {
		List<T> items = new ArrayList<T>();

		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IItemQueryPage itemQueryPage =  queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		if (itemQueryPage.getResultSize() > 0) {
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			List<IItemHandle> itemHandles = itemQueryPage.getItemHandles();
			IItemServiceIterator iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
					itemService, itemHandles.toArray(new IItemHandle[itemHandles.size()]), IRepositoryItemService.COMPLETE);
			while (iterator.hasNext())
				items.add((T) iterator.next());
			// Follows the query token page by page until none remain; each page's handles are
			// fetched in full before the next page is requested.
			while (itemQueryPage.hasNext()) {
				itemQueryPage = (IItemQueryPage) queryService.fetchPage(itemQueryPage.getToken(), 
						itemQueryPage.getNextStartPosition(), 512);
				itemHandles = itemQueryPage.getItemHandles();
				iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
						itemService, itemHandles.toArray(new IItemHandle[itemHandles.size()]), IRepositoryItemService.COMPLETE);
				while (iterator.hasNext())
					items.add((T) iterator.next());
			}
			return items;
		} else {
			return items;
		}
	}

	@Override
	public String toString() {
		return APTMigrationVerifier.class.getName();
	}
	
}
