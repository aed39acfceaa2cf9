/*
 * Stores wiki pages as repository items identified by a page id plus an owner item (a contributor,
 * project area, team area or iteration plan record), along with their attachments. Creation finds
 * the owner either from a parsed path or from a handle the caller passes, rejects an existing
 * id/owner pair, stores initial text content and then goes through savePage. Save and delete take
 * one of two routes: pages whose owner resolves to a process area run as advised operations of
 * that area, and all others need a contributor owner plus a repository permission check and run in
 * a transaction. Both routes end in doSave or doDelete, which set item permissions, write the item
 * and keep the full-text index in step. doSave also logs a change event and creates, once, a
 * hidden shared "null page" with two image attachments that findAttachments adds to every page's
 * list.
 */
package com.ibm.team.apt.internal.service.wiki;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.common.wiki.IWikiServerService;
import com.ibm.team.apt.internal.common.wiki.IWikiService;
import com.ibm.team.apt.internal.common.wiki.WikMarkupCleaner;
import com.ibm.team.apt.internal.common.wiki.WikiPageExistsException;
import com.ibm.team.apt.internal.common.wiki.WikiPageOwnerMustBeContributorException;
import com.ibm.team.apt.internal.common.wiki.WikiPath;
import com.ibm.team.apt.internal.common.wiki.model.query.BaseWikiPageAttachmentQueryModel;
import com.ibm.team.apt.internal.common.wiki.model.query.BaseWikiPageQueryModel;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.FulltextHelper;
import com.ibm.team.apt.internal.service.tools.PermissonContext;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.fulltext.service.ContentInformationArtifact;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.service.IAuditableServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class WikiService extends AbstractService implements IWikiService, IWikiServerService {

	/**
	 * Wiki id of the hidden page that has no owner and holds the shared image attachments; doSave
	 * makes a page with this id public instead of copying permissions from an owner, and
	 * findNullPage looks it up by this id alone.
	 */
	public static final String NULL_PAGE_ID = "WikiService$Internal:NullPage"; //$NON-NLS-1$

	/**
	 * Actions handed to process advice for the default save and delete operations of area-governed
	 * pages.
	 */
	private static final String MODIFY_PAGES_ACTION = "modify/pages"; //$NON-NLS-1$
	private static final String DELETE_ACTION = "delete"; //$NON-NLS-1$

	/**
	 * Identifies a page by id and owner; lookups match both, so the same page id can exist under
	 * different owners. Either field may be null when a path does not resolve.
	 */
	private static class WikiId {
		String name;
		IItemHandle owner;

		public WikiId(String name, IItemHandle owner) {
			this.name = name;
			this.owner = owner;
		}
	}

	/**
	 * Reads a boolean server configuration property; nothing else in this class consults it.
	 */
	public boolean allowsEmbeddedXhtml() throws TeamRepositoryException {
		return getBooleanConfigProperty("embedded.xhtml.enabled"); //$NON-NLS-1$
	}

	/**
	 * Returns null rather than throwing when the path yields no page id or no owner, for example
	 * an unknown user id or area. An existing page with the same id and owner raises
	 * WikiPageExistsException. The new page gets no title, and its content is an empty text item,
	 * so it never starts without content.
	 */
	public IWikiPage createPageUsingPath(String wikiPath)
			throws TeamRepositoryException {
		WikiId id = createIdFromPath(wikiPath);
		if (id.name == null || id.owner == null) {
			return null;
		}

		if (findPageHandleUsingWikiID(id) != null) {
			throw new WikiPageExistsException(id.name);
		}

		IWikiPage page = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
		page.setWikiID(id.name);
		page.setOwner(id.owner);
		page.setCreator(getAuthenticatedContributor());

		IContent content = getContentService().storeText("text/plain", "", null); //$NON-NLS-1$ //$NON-NLS-2$
		page.setContent(content);

		// Saving through savePage applies the same permission routing as any later edit.
		return savePage(page);
	}

	public IWikiPage createPageUsingOwner(IItemHandle owner, String pageId,
			String pageTitle) throws TeamRepositoryException {
		return createPageUsingOwnerWithContent(owner, pageId, pageTitle, ""); //$NON-NLS-1$
	}

	/**
	 * Unlike the path variant, the owner is used as given with no null check. A null title leaves
	 * the name unset, and null content is stored as an empty string.
	 */
	public IWikiPage createPageUsingOwnerWithContent(IItemHandle owner,
			String pageId, String pageTitle, String xmlContent)
			throws TeamRepositoryException {
		WikiId id = createIdFromOwner(owner, pageId);
		if (findPageHandleUsingWikiID(id) != null) {
			throw new WikiPageExistsException(id.name);
		}

		IWikiPage page = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
		page.setWikiID(pageId);
		page.setOwner(owner);
		if (pageTitle != null) {
			page.setName(pageTitle);
		}
		page.setCreator(getAuthenticatedContributor());

		if (xmlContent == null) {
			xmlContent = ""; //$NON-NLS-1$
		}
		IContent content = getContentService().storeText("text/plain", xmlContent, null); //$NON-NLS-1$
		page.setContent(content);

		return savePage(page);
	}

	public IWikiPage findPageUsingOwner(IItemHandle owner, String pageId)
			throws TeamRepositoryException {
		return findPageUsingWikiID(createIdFromOwner(owner, pageId));
	}

	/**
	 * Queries every page whose owner equals the given handle and fetches each full item one at a
	 * time; the iterator is closed in the finally block even if a fetch throws. Returns an empty
	 * array when nothing matches.
	 */
	public IWikiPage[] findAllPagesUsingOwner(IItemHandle owner)
			throws TeamRepositoryException {
		BaseWikiPageQueryModel.WikiPageQueryModel qm = BaseWikiPageQueryModel.WikiPageQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(qm);
		query.filter(qm.owner()._eq(query.newItemHandleArg()));
		IAuditableServer auditableServer = getAuditableServer();
		QueryIterator<IWikiPageHandle> iterator = auditableServer.getItemQueryIterator(query, new Object[] { owner }, null, null);
		List<IWikiPage> result = new ArrayList<IWikiPage>();
		IRepositoryItemService repositoryService = getRepositoryItemService();
		try {
			while (iterator.hasNext(null)) {
				result.add((IWikiPage) repositoryService.fetchItem(iterator.next(null), null));
			}
		} finally {
			iterator.close();
		}
		return result.toArray(new IWikiPage[result.size()]);
	}

	public IWikiPage findPageUsingPath(String wikiPath)
			throws TeamRepositoryException {
		return findPageUsingWikiID(createIdFromPath(wikiPath));
	}

	/**
	 * Resolves the handle from findPageHandleUsingWikiID to a full item, or returns null when no
	 * page matches.
	 */
	private IWikiPage findPageUsingWikiID(WikiId wikiId)
			throws TeamRepositoryException {
		IWikiPageHandle handle = findPageHandleUsingWikiID(wikiId);
		if (handle == null) {
			return null;
		}
		return (IWikiPage) getRepositoryItemService().fetchItem(handle, null);
	}

	/**
	 * Filters on both wiki id and owner and returns only the first handle the iterator yields, or
	 * null when there is none; the iterator is always closed.
	 */
	private IWikiPageHandle findPageHandleUsingWikiID(WikiId wikiId)
			throws TeamRepositoryException {
		BaseWikiPageQueryModel.WikiPageQueryModel qm = BaseWikiPageQueryModel.WikiPageQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(qm);
		query.filter(qm.wikiID()._eq(query.newStringArg())._and(
				qm.owner()._eq(query.newItemHandleArg())));
		IAuditableServer auditableServer = getAuditableServer();
		QueryIterator<IWikiPageHandle> iterator = auditableServer.getItemQueryIterator(
				query, new Object[] { wikiId.name, wikiId.owner }, null, null);
		try {
			if (!iterator.hasNext(null)) {
				return null;
			}
			return iterator.next(null);
		} finally {
			iterator.close();
		}
	}

	/**
	 * Pages with no process area go through checkContributorPermission, which throws on failure,
	 * so a null return means the check passed. Area pages get a report from process advice
	 * instead.
	 */
	public IOperationReport checkPermissionUsingWikiPage(IWikiPage page,
			String operationId, final String[] actions)
			throws TeamRepositoryException {
		IProcessArea processArea = getProcessArea(page);
		if (processArea == null) {
			// Pages without a process area are governed by their contributor owner
			checkContributorPermission(page);
			return null;
		}
		return checkPermissionUsingProcessArea(processArea, operationId,
				actions);
	}

	/**
	 * Advice only: the operation's run method does nothing, so the returned report reflects only
	 * what the advisors decide. A development line is looked up only for team areas; project areas
	 * pass null.
	 */
	public IOperationReport checkPermissionUsingProcessArea(
			IProcessArea area, String operationId, final String[] actions)
			throws TeamRepositoryException {
		IProcessServerService processService = getProcessServerService();
		ITeamArea teamArea = (area instanceof ITeamArea) ? (ITeamArea) area : null;
		IDevelopmentLine line = teamArea != null ? processService.getDevelopmentLine(teamArea) : null;
		IOperationReport report = processService.getServerProcess(area).advise(
				new AdvisableOperation(operationId, null, area, line) {
					public String[] getActions() {
						return actions;
					}

					public IOperationReport run(
							IBehaviorConfiguration configuration,
							IProgressMonitor monitor)
							throws TeamRepositoryException {
						// Do nothing
						return null;
					}
				});
		return report;
	}

	/**
	 * Routes on getProcessArea: area-owned pages run the fixed save operation with the modify
	 * action under that area's process, and all other pages need the contributor check and save in
	 * a plain transaction. Both paths end in doSave.
	 */
	public IWikiPage savePage(final IWikiPage page) throws TeamRepositoryException {
		IProcessArea processArea = getProcessArea(page);
		if (processArea != null) {
			return processGovernedSave(page, processArea, "com.ibm.team.apt.server.saveIterationPlan", new String[] { MODIFY_PAGES_ACTION }); //$NON-NLS-1$
		} else {
			checkContributorPermission(page);
			return runInTransaction(false,
					new ITransactionRunnable<IWikiPage>() {
						public IWikiPage run() throws TeamRepositoryException {
							IWikiPage result = doSave(page);
							return result;
						}
					});
		}
	}

	/**
	 * Lets the caller pick the area, operation id and actions, so a page can be saved under the
	 * rules of an area other than the one getProcessArea would pick; nothing here compares the
	 * two.
	 */
	public IWikiPage saveWithForeignPermissions(IWikiPage page, IProcessArea area, String operationId,
            String[] actions) throws TeamRepositoryException {
		return processGovernedSave(page, area, operationId, actions);
	}

	/**
	 * adviseAndExecute runs the advisors and then run(); the one-element array carries doSave's
	 * result out of the anonymous class, and it stays null unless run() executes.
	 */
	private IWikiPage processGovernedSave(final IWikiPage page, IProcessArea area, String operationId, final String[] actions)
			throws TeamRepositoryException {
		IProcessServerService processService = getProcessServerService();
		final IWikiPage[] saveResult = new IWikiPage[1];
		IServerProcess serverProcess = processService.getServerProcess(area);
		serverProcess.adviseAndExecute(new AdvisableOperation(operationId, null, area,
				 (area instanceof ITeamArea) ? processService.getDevelopmentLine(area) : null) {
			@Override
			public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) throws TeamRepositoryException {
				saveResult[0] = doSave(page);
				return null;
			}

			@Override
			public String[] getActions() {
				return actions;
			}
		});
		return saveResult[0];
	}


	/**
	 * Asserts the admins group permission and then saves the item directly, which skips doSave's
	 * permission setup, indexing, change event and null-page creation.
	 */
	public IWikiPage rawSaveWithAdminPermissions(IWikiPage page) throws TeamRepositoryException {
		getPermissionService().assertPermission("JazzAdmins"); //$NON-NLS-1$
		return (IWikiPage) getRepositoryItemService().saveItem(page);
	}

	/**
	 * Order matters: permissions are set first (public for the null page, otherwise copied from
	 * the owner fetched in full), then the page is made a working copy and saved, then indexed,
	 * logged and the null page ensured. The null page is tested first so that a null owner is
	 * never fetched.
	 */
	private IWikiPage doSave(IWikiPage page) throws TeamRepositoryException {
		if (NULL_PAGE_ID.equals(page.getWikiID())) {
			// the internal null page is public
			page = PermissonContext.setPublic(page);
		}
		else {
			// other pages take their permissions from the owner
			IItem owner = getRepositoryItemService().fetchItem(page.getOwner(), IRepositoryItemService.COMPLETE);
			page = PermissonContext.fromOwner(page, owner);
		}
		// saveItem is always given a working copy; an item that already is one passes through
		// unchanged.
		page = ensureWorkingCopy(page);
		IWikiPage result = (IWikiPage) getRepositoryItemService().saveItem(page);
		// Indexing failures are logged and swallowed, so the page stays saved and the caller sees
		// success.
		try {
			addToIndex(result);
		}
		catch (TeamRepositoryException e) {
			// do not report an error state for an indexing failure
			APTServicePlugin.getDefault().log(e.getLocalizedMessage(), e);
		}
		logChangeEvent(result);
		// When createNullWikiPage itself calls doSave, this runs again before the flag is set;
		// that inner call looks for the page just saved, and if it finds it, sets the flag and
		// returns, so only the outer call creates the attachments.
		ensureNullAttachments();
		return result;
	}

    /**
     * The owner must be a contributor handle, otherwise WikiPageOwnerMustBeContributorException is
     * thrown. Editing one's own page needs the users group permission, and editing another
     * contributor's page needs the admins group; assertPermission throws when it is missing.
     */
    private void checkContributorPermission(IWikiPage page)
            throws TeamRepositoryException {
        if (!(page.getOwner() instanceof IContributorHandle)) {
            throw new WikiPageOwnerMustBeContributorException(page.getWikiID());
        }

        IPermissionService permissionService = getPermissionService();
        IContributorHandle owner = (IContributorHandle)page.getOwner();
        IContributorHandle loggingUser = getAuthenticatedContributor();
        if (owner.sameItemId(loggingUser))
            permissionService.assertPermission("JazzUsers"); //$NON-NLS-1$
        else
            permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
    }

	/**
	 * Best effort: only TeamRepositoryException is swallowed, so a failing event never undoes the
	 * save. No event is written when the owner is null, as for the null page, or when
	 * createWikiPath returns null for the owner's type.
	 */
	private void logChangeEvent(IWikiPage result) {
		try {
			IItemHandle ownerHandle = result.getOwner();
			if (ownerHandle != null) {
				IItem owner = getRepositoryItemService().fetchItem(ownerHandle, null);
				WikiPath path = createWikiPath(owner, result.getWikiID(), new NullProgressMonitor());
				if (path != null) {
					String title;
					String description;
					// The title and description wording depends on the owner type; the plan-record
					// branch also fetches the iteration so that its label can be shown.
					IChangeEvent changeEvent = IChangeEvent.FACTORY.newInstance(result);
					IContributor modifiedBy = (IContributor) getRepositoryItemService().fetchItem(result.getModifiedBy(), null);
					if (owner instanceof IIterationPlanRecord) {
						IIterationPlanRecord planRecord = (IIterationPlanRecord) owner;
						IIteration iteration = (IIteration) getRepositoryItemService().fetchItem(
								planRecord.getIteration(), Iterations.UI_PROFILE.getPropertiesArray());
						title = MessageFormat.format(Messages.getServerString("WikiService.PLAN_CHANGE_EVEN_TITLE"), //$NON-NLS-1$
								result.getLabel(), planRecord.getName(), iteration.getLabel());
						description = MessageFormat.format(Messages.getServerString("WikiService.PLAN_CHANGE_EVENT_DESCRIPTION"), //$NON-NLS-1$
								modifiedBy.getName(),
								result.getLabel(), planRecord.getName(), iteration.getLabel());
					} else {
						title =  MessageFormat.format(Messages.getServerString("WikiService.WIKI_PAGE_CHANGE_EVENT_TITLE"), //$NON-NLS-1$
								modifiedBy.getName(), result.getLabel());
						// For ordinary pages the description simply repeats the title.
						description = title;
					}
					changeEvent.setTitle(title);
					changeEvent.setDescription(description);
					// The process area comes from getProcessArea and is null for contributor-owned
					// pages.
					changeEvent.setProcessArea(getProcessArea(result));
					getChangeEventService().save(changeEvent);
				}
			}
		} catch (TeamRepositoryException e) {
			// change events are best effort
		}
	}

	/**
	 * Contributors and project areas map straight to a path. A team area's path is its project
	 * area, then its ancestor team areas from the top down, then the area itself. Any other owner
	 * type yields null.
	 */
	public WikiPath createWikiPath(IItem owner, String pageId, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (owner instanceof IContributor) {
			return WikiPath.create((IContributor) owner, pageId);
		} else if (owner instanceof IProjectArea) {
			return WikiPath.create((IProjectArea) owner, pageId);
		} else if (owner instanceof ITeamArea) {
			ITeamArea area = (ITeamArea) owner;
			IRepositoryItemService itemService = getRepositoryItemService();
			IProjectArea root = (IProjectArea) itemService.fetchItem(area.getProjectArea(), null);
			ITeamAreaHierarchy hierarchy = root.getTeamAreaHierarchy();
			ITeamAreaHandle parent = area;
			List<ITeamAreaHandle> parents = new ArrayList<ITeamAreaHandle>();
			// Walks upward until getParent returns null. Example: for team C under B under A in
			// project P, the loop collects B then A, the reverse gives A, B, and the path becomes
			// P, A, B, C.
			while ((parent = hierarchy.getParent(parent)) != null) {
				parents.add(parent);
			}
			Collections.reverse(parents);
			List<IProcessArea> path = new ArrayList<IProcessArea>(parents.size() + 2);
			path.add(root);
			// All ancestors are fetched in one call and appended in the order returned, so the
			// path depends on that order matching the input order.
			IItem[] resolvedItems = itemService.fetchItems(
					parents.toArray(new ITeamAreaHandle[parents.size()]), null);
			for (IItem item : resolvedItems) {
				path.add((ITeamArea) item);
			}
			path.add(area);
			return WikiPath.create(path, pageId);
		} else {
			return null;
		}
	}

	/**
	 * Only wraps the two arguments; no lookup or validation happens here.
	 */
	private WikiId createIdFromOwner(IItemHandle owner, String pageId)
			throws TeamRepositoryException {
		return new WikiId(pageId, owner);
	}

	/**
	 * Assert throws if the parsed path has no scope type. Scope types other than user, team area
	 * and project area leave the owner null, which makes createPageUsingPath return null and
	 * lookups match a null owner.
	 */
	private WikiId createIdFromPath(String path) throws TeamRepositoryException {
		WikiPath wikiPath = WikiPath.create(path);
		Assert.isNotNull(wikiPath.getScopeType());
		String pageId = wikiPath.getPageId();
		IItemHandle owner = null;
		if (wikiPath.isTeamAreaPath() || wikiPath.isProjectAreaPath()) {
			try {
				// Drops the scope value's first character, URL-encodes the rest as UTF-8 and turns
				// '+' into %20 before the area lookup. Example: "/My Area" becomes "My Area", then
				// "My+Area", then "My%20Area".
				String areaURI = URLEncoder.encode(wikiPath.getScopeValue()
						.substring(1), "UTF-8").replaceAll("\\+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
				owner = getProcessServerService().findProcessArea(areaURI, null);
			} catch (UnsupportedEncodingException e) {
				throw new TeamRepositoryException(e);
			}
		} else if (wikiPath.isUserPath()) {
			// User paths treat the scope value as a user id for the contributor lookup.
			owner = getContributorService().fetchContributorByUserId(
					wikiPath.getScopeValue());
		}
		return new WikiId(pageId, owner);
	}



	/**
	 * Returns null for a null page and for pages owned by a contributor or by nobody, which sends
	 * save and delete down the contributor route. Area owners are fetched in full, and a
	 * plan-record owner is fetched so that its own owning process area can be returned.
	 */
	public IProcessArea getProcessArea(IWikiPage page) throws TeamRepositoryException {

		IRepositoryItemService itemService = getRepositoryItemService();

		if (page == null) {
			return null;
		}

		IItemHandle owner = page.getOwner();
		if (owner instanceof ITeamAreaHandle) {
			return (ITeamArea) itemService.fetchItem(owner,
					IRepositoryItemService.COMPLETE);
		}
		if (owner instanceof IProcessAreaHandle) {
			return (IProcessArea) itemService.fetchItem(
							owner, IRepositoryItemService.COMPLETE);
		}
		if (owner instanceof IIterationPlanRecordHandle) {
			IIterationPlanRecord plan = (IIterationPlanRecord) itemService
					.fetchItem(owner,
							IRepositoryItemService.COMPLETE);
			return (IProcessArea) itemService.fetchItem(plan.getOwner(),
					IRepositoryItemService.COMPLETE);
		}
		return null;
	}

	/**
	 * The page is fetched in full to choose the route. Area pages run the fixed delete operation
	 * with the delete action under that area's process, and others need the contributor check and
	 * delete in a transaction.
	 */
	public void deletePage(IWikiPageHandle page) throws TeamRepositoryException {
		final IWikiPageHandle pageHandle = page;
		IWikiPage fetched = (IWikiPage) getRepositoryItemService().fetchItem(pageHandle, IRepositoryItemService.COMPLETE);
		IProcessArea area = getProcessArea(fetched);
		if (area != null) {
			processGovernedDelete(pageHandle, area, "com.ibm.team.apt.server.deleteIterationPlan", new String[] { DELETE_ACTION }); //$NON-NLS-1$
		} else {
			checkContributorPermission(fetched);
			runInTransaction(false,
					new ITransactionRunnable<Void>() {
						public Void run() throws TeamRepositoryException {
							doDelete(pageHandle);
							return null;
						}
					});
		}
	}

	/**
	 * As with saveWithForeignPermissions, the caller's area and operation govern the delete,
	 * whatever area the page belongs to.
	 */
	public void deleteWithForeignPermissions(IWikiPageHandle page, IProcessArea area, String operationId,
            String[] actions) throws TeamRepositoryException {
		processGovernedDelete(page, area, operationId, actions);
	}

	private void processGovernedDelete(IWikiPageHandle page, IProcessArea area, String operationId, final String[] actions)
			throws TeamRepositoryException {
		IProcessServerService processService = getProcessServerService();
		final IWikiPageHandle pageHandle = page;
		IServerProcess serverProcess = processService.getServerProcess(area);
		serverProcess.adviseAndExecute(
				new AdvisableOperation(operationId, null, area,
						 (area instanceof ITeamArea) ? processService.getDevelopmentLine(area) : null) {
					@Override
					public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) throws TeamRepositoryException {
						doDelete(pageHandle);
						return null;
					}

					@Override
					public String[] getActions() {
						return actions;
					}
				});
	}

	/**
	 * The page's own attachments are deleted first, each through deleteAttachment's own
	 * transaction call, then the page item, then its index entry. The shared null-page attachments
	 * are not among them and survive.
	 */
	private void doDelete(IWikiPageHandle page) throws TeamRepositoryException {
		List<IWikiPageAttachment> attachments = internalFindAttachments(page);
		for (IWikiPageAttachment att : attachments) {
			deleteAttachment(att);
		}
		getRepositoryItemService().deleteItem(page);
		removeFromIndex(page);
	}

	/**
	 * Appends the shared null-page attachments after the page's own ones, so every page's list
	 * ends with them; when the null page does not exist, only the page's own attachments are
	 * returned. internalFindAttachments returns a new list, so adding to it is allowed.
	 */
	public IWikiPageAttachment[] findAttachments(IWikiPageHandle page) throws TeamRepositoryException {
		List<IWikiPageAttachment> result = internalFindAttachments(page);
		result.addAll(findNullAttachments());
		return result.toArray(new IWikiPageAttachment[result.size()]);
	}

	/**
	 * Matches attachments by owner handle and fetches each full item; the iterator is closed even
	 * if a fetch throws. Returns an empty list when none exist.
	 */
	private List<IWikiPageAttachment> internalFindAttachments(IWikiPageHandle page) throws TeamRepositoryException {
		BaseWikiPageAttachmentQueryModel.WikiPageAttachmentQueryModel model = BaseWikiPageAttachmentQueryModel.WikiPageAttachmentQueryModel.ROOT;

		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		query.filter(model.owner()._eq(query.newItemHandleArg()));

		IAuditableServer auditableServer = getAuditableServer();
		QueryIterator<IWikiPageHandle> iterator = auditableServer.getItemQueryIterator(query,
				new Object[] { page }, null, null);

		List<IWikiPageAttachment> result = new ArrayList<IWikiPageAttachment>();
		IRepositoryItemService service = getRepositoryItemService();
		try {
			while (iterator.hasNext(null)) {
				result.add((IWikiPageAttachment) service.fetchItem(iterator.next(null), null));
			}
		} finally {
			iterator.close();
		}
		return result;
	}

	/**
	 * Every attachment is saved public through PermissonContext.setPublic, whatever permissions
	 * its page has. A null argument fails the Assert before any transaction starts.
	 */
	public IWikiPageAttachment saveAttachment(final IWikiPageAttachment attachment) throws TeamRepositoryException {
		Assert.isNotNull(attachment);
		return runInTransaction(false,
				new ITransactionRunnable<IWikiPageAttachment>() {
					public IWikiPageAttachment run() throws TeamRepositoryException {
						IRepositoryItemService service = getRepositoryItemService();
						return (IWikiPageAttachment) service.saveItem(PermissonContext.setPublic(attachment));
					}
				});
	}

	/**
	 * Removes the attachment item inside a transaction; a null argument fails the Assert.
	 */
	public void deleteAttachment(final IWikiPageAttachment attachment) throws TeamRepositoryException {
		Assert.isNotNull(attachment);
		runInTransaction(false,
				new ITransactionRunnable<Void>() {
					public Void run() throws TeamRepositoryException {
						IRepositoryItemService service = getRepositoryItemService();
						service.deleteItem(attachment);
						return null;
					}
				});
	}

	/**
	 * Per-instance cache recording that the null page exists; once true, later saves skip the
	 * lookup entirely.
	 */
	private boolean fHasNullPage = false;
	/**
	 * Checks the flag, then the repository, and only creates the page and its two attachments when
	 * both say it is missing.
	 */
	private void ensureNullAttachments() throws TeamRepositoryException {
		if (fHasNullPage) {
			return;
		}
		if (findNullPage() != null) {
			fHasNullPage = true;
			return;
		}
		IWikiPage nullWikiPage = createNullWikiPage();
		createNullAttachments(nullWikiPage);
		fHasNullPage = true;
	}

	/**
	 * Filters on wiki id only, with no owner, and returns the first matching handle or null.
	 */
	private IWikiPageHandle findNullPage() throws TeamRepositoryException {
		BaseWikiPageQueryModel.WikiPageQueryModel qm = BaseWikiPageQueryModel.WikiPageQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(qm);
		query.filter(qm.wikiID()._eq(query.newStringArg()));
		IAuditableServer auditableServer = getAuditableServer();
		QueryIterator<IWikiPageHandle> iterator =
			auditableServer.getItemQueryIterator(query, new Object[] { NULL_PAGE_ID }, null, null);
		try {
			if (!iterator.hasNext(null)) {
				return null;
			}
			return iterator.next(null);
		} finally {
			iterator.close();
		}
	}

	/**
	 * The null page has no owner, is not visible, and gets empty content stored with the platform
	 * line delimiter. An IOException from storing leaves the content null. Saving through doSave
	 * makes it public because of its id.
	 */
	private IWikiPage createNullWikiPage() throws TeamRepositoryException {
		IWikiPage nullPage = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
		nullPage.setWikiID(NULL_PAGE_ID);
		nullPage.setOwner(null);
		nullPage.setCreator(getAuthenticatedContributor());
		nullPage.setVisible(false);
		// save content
		IContent content = null;
		try {
			content = getContentService().storeContent3("text/plain", "UTF-8", 
					LineDelimiter.LINE_DELIMITER_PLATFORM, new ByteArrayInputStream(new byte[0]), 0,
					null, HashCode.createHashCode(new ByteArrayInputStream(new byte[0])));
		} catch (IOException x) {
			// ignore
		}
		nullPage.setContent(content);

		return doSave(nullPage);
	}

	private List<IWikiPageAttachment> findNullAttachments() throws TeamRepositoryException {
		IWikiPageHandle nullPage = findNullPage();
		if (nullPage == null) {
			return Collections.emptyList();
		}
		return internalFindAttachments(nullPage);
	}

	/**
	 * Creates two GIF attachments from resources in the service bundle, both owned by the null
	 * page and each saved separately through saveAttachment, so both are public.
	 */
	private List<IWikiPageAttachment> createNullAttachments(IWikiPageHandle nullPage) throws TeamRepositoryException {
		List<IWikiPageAttachment> result = new ArrayList<IWikiPageAttachment>(2);
		IContributorHandle creator = getAuthenticatedContributor();
		IWikiPageAttachment attachment = (IWikiPageAttachment) IWikiPageAttachment.ITEM_TYPE.createItem();
		attachment.setCreator(creator);
		attachment.setOwner(nullPage);
		attachment.setName("complete.gif"); //$NON-NLS-1$
		attachment.setDescription("Completed Image"); //$NON-NLS-1$
		attachment.setContent(createImageContent("icons/html/complete.gif")); //$NON-NLS-1$
		result.add(saveAttachment(attachment));

		attachment = (IWikiPageAttachment) IWikiPageAttachment.ITEM_TYPE.createItem();
		attachment.setCreator(creator);
		attachment.setOwner(nullPage);
		attachment.setName("progress.gif"); //$NON-NLS-1$
		attachment.setDescription("In Progress Image"); //$NON-NLS-1$
		attachment.setContent(createImageContent("icons/html/progress.gif")); //$NON-NLS-1$
		result.add(saveAttachment(attachment));

		return result;
	}

	/**
	 * Opens the resource inside the service bundle, reads it fully into memory, hashes the bytes
	 * and stores them as GIF content with no line-delimiter conversion. IOException is wrapped in
	 * TeamRepositoryException.
	 */
	private IContent createImageContent(String path) throws TeamRepositoryException {
		IContentService service = getContentService();
		Bundle bundle = Platform.getBundle("com.ibm.team.apt.service"); //$NON-NLS-1$
		try {
			InputStream inStream = FileLocator.openStream(bundle, new Path(path), false);
			byte[] buf = read(inStream);
			HashCode hashCode = HashCode.createHashCode(new ByteArrayInputStream(buf));
			IContent content = service.storeContent3("image/gif", "UTF-8", 
					LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(buf), buf.length, null, hashCode);
			return content;
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, then closes the stream. Example: a
	 * 2500-byte resource is read as 1024, 1024 and 452 bytes.
	 */
	private byte[] read(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int read;
		while ((read = stream.read(data)) != -1) {
			out.write(data, 0, read);
		}
		close(stream);
		return out.toByteArray();
	}

	/**
	 * A failure while closing is ignored, since the data has already been read.
	 */
	private void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// we did our best
		}
	}

    /**
     * Builds one full-text artifact from the page's URI, name and content, the owning plan's URI
     * as container when there is one, and the modified time, or 0 when that is null. When the plan
     * has an owner, a project-area id is derived and used as context, container context and owner.
     */
    private void addToIndex(IWikiPage page) throws TeamRepositoryException {
        IFullTextService fullTextService = getFullTextService();
        IContentService contentService = getContentService();
        IRepositoryItemService repositoryService = getRepositoryItemService();

        URIReference id = FulltextHelper.createURIReference(page, repositoryService);
        IIterationPlanRecord owningPlan = FulltextHelper.resolveOwningPlan(page, repositoryService);
        URIReference container = owningPlan != null ? FulltextHelper.createURIReference(owningPlan, repositoryService) : null;
        long modified = page.modified() != null ? page.modified().getTime() : 0;

        ContentInformationArtifact artifact =
            new ContentInformationArtifact(contentService, id, page.getName(), page.getContent(),
                    null, null, container, modified);
        if (owningPlan != null && owningPlan.getOwner() != null) {
            UUID projectAreaId = null;
            IProcessAreaHandle processAreaHandle = owningPlan.getOwner();
            // A team-area owner is fetched with only its projectArea property to reach the project
            // area's id. Any other process-area handle is taken to be the project area itself.
            if (processAreaHandle instanceof ITeamAreaHandle) {
                ITeamArea teamArea = (ITeamArea) repositoryService.fetchItem(processAreaHandle,
                        new String[] { "projectArea" }); //$NON-NLS-1$
                if (teamArea != null && teamArea.getProjectArea() != null) {
                    projectAreaId = teamArea.getProjectArea().getItemId();
                }
            } else {
                projectAreaId = processAreaHandle.getItemId();
            }
            if (projectAreaId != null) {
                artifact.setContext(projectAreaId);
                artifact.setContainerContext(projectAreaId);
                artifact.setOwner(projectAreaId);
            }
        }

        fullTextService.index(Arrays.asList((IInformationArtifact) artifact), true);
    }

    /**
     * Uses a partial URI reference built from the handle alone, since the item has already been
     * deleted when doDelete calls this.
     */
    private void removeFromIndex(IWikiPageHandle page) throws TeamRepositoryException {
        IFullTextService fullTextService = getFullTextService();
        URIReference partialWikiId = FulltextHelper.createPartialURIReference(page);
        fullTextService.delete(partialWikiId, null);
    }

    /**
     * Returns the page unchanged when it has no content. Otherwise the bytes are decoded with the
     * platform default charset, cleaned by WikMarkupCleaner and stored again as text under the
     * same content id, and that content is set on the page.
     */
    @Deprecated
    protected IWikiPage cleanContentMarkup(IWikiPage page) throws TeamRepositoryException {

        IContent content = page.getContent();

        if (content == null) {
            return page;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        getContentService().retrieveContent(content, out);

        XMLString markup = XMLString.createFromXMLText(new String(out.toByteArray()));

        WikMarkupCleaner cleaner = new WikMarkupCleaner();

        markup = cleaner.clean(markup);

        String data = markup.getXMLText();

        content = getContentService().storeText("text/plain", data, content.getContentId()); //$NON-NLS-1$
        page.setContent(content);

        return page;
    }

    /**
     * The cast is unchecked; an item that already is a working copy is returned as the same
     * instance.
     */
    private <T extends IItem> T ensureWorkingCopy(T item) {
        return item.isWorkingCopy() ? item : (T)item.getWorkingCopy();
    }

    /**
     * Each getter asks AbstractService for the service on every call; nothing is cached in this
     * class.
     */
    private IProcessServerService getProcessServerService() {
		return (IProcessServerService) getService(IProcessServerService.class);
	}

	private IContentService getContentService() {
		return (IContentService) getService(IContentService.class);
	}

	private IContributorService getContributorService() {
		return (IContributorService) getService(IContributorService.class);
	}

	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	private IChangeEventService getChangeEventService() {
		return (IChangeEventService) getService(IChangeEventService.class);
	}

	private IAuditableServer getAuditableServer() {
		return (IAuditableServer) getService(IAuditableServer.class);
	}

	private IPermissionService getPermissionService() {
	    return (IPermissionService) getService(IPermissionService.class);
	}

	private IFullTextService getFullTextService() {
        return (IFullTextService) getService(IFullTextService.class);
    }
}
