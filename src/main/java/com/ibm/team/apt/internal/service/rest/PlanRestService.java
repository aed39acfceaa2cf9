/*
 * Answers the web UI's planning requests: it searches plans, reads, changes and deletes plans and
 * shared plan modes, opens a plan with its configuration, lists plan items and their parents,
 * computes progress, and saves resource allocations and wiki pages attached to a plan. Nearly
 * every operation follows one frame. serializer(token, perf) validates the call and builds a
 * WebUISerializer over a new session item store. The operation then fetches items through that
 * store, or through a plan resolver taken from the serializer's context, and adds serialized items
 * to a result. Last, finish copies every item the serializer touched into the referenced items.
 * Writes go through the inherited save and delete methods.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.PLEConstants;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.Flags;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.nucleus.query.BaseSharedPlanModeQueryModel;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanEditorTabContribution;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.IProcessNature;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanModeHandle;
import com.ibm.team.apt.internal.common.plantype.ISnapshotType;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.process.EstimateConfiguration;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.rest.dto.AttachedPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanTeamLoadResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanEditorResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.SearchResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.SharedPlanModeDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemsProgressDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.OperationReportDTO;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiServerService;
import com.ibm.team.apt.internal.service.AbstractPlanService;
import com.ibm.team.apt.internal.service.calm.PlanReferences;
import com.ibm.team.apt.internal.service.progress.IPlanProgressService;
import com.ibm.team.apt.internal.service.progress.PlanProgressService;
import com.ibm.team.apt.internal.service.progress.ProgressServer;
import com.ibm.team.apt.internal.service.rest.helper.AllocationDTOParser;
import com.ibm.team.apt.internal.service.rest.helper.ConfigurationSerializer;
import com.ibm.team.apt.internal.service.rest.helper.GeneralConfiguration;
import com.ibm.team.apt.internal.service.rest.helper.PlanProgressSerializer;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.apt.internal.service.rest.serialize.items.AllParentsSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.IterationPlanSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.WikiPageSerializable;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper.PlanItemInfo;
import com.ibm.team.apt.internal.service.tools.AllocationResolver;
import com.ibm.team.apt.internal.service.tools.GroupIdProviderFactory;
import com.ibm.team.apt.internal.service.tools.LinkInfoAttribute;
import com.ibm.team.apt.internal.service.tools.ProgressInformationJ;
import com.ibm.team.apt.internal.service.tools.TopLevelPlanItemChooser;
import com.ibm.team.apt.internal.service.tools.scope.impl.DescopedItemsResolver;
import com.ibm.team.apt.internal.service.testing.IPlanRestServiceTestAccessor;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.rtc.internal.common.service.IWebServiceGuardService;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IStateTransition;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The operations of a plan for the web UI: each joins the request to the code that computes its
 * result and writes it through the web UI serializer (the items asked for, and the items they
 * refer to).
 */
public class PlanRestService extends AbstractPlanService implements IPlanRestService, IPlanRestServiceTestAccessor {

	/**
	 * Handed to PerfMeter.create by each operation that measures itself, together with the
	 * operation's name.
	 */
	private static final Log fgLogger = LogFactory.getLog(PlanRestService.class);

	/** A plan search: the page of plans, with the items the search relates to. */
	private interface Search {
		/**
		 * Runs the search for one page and adds to additionalReferences the items the search
		 * relates to; search() serializes those only when referenced items are asked for, and a
		 * null page means no results.
		 */
		IItemQueryPage run(PlanSearcher searcher, Collection<IItemHandle> additionalReferences) throws TeamRepositoryException;
	}

	/** Groups nothing: the group of plan views without a group mode. */
	private static final GroupIdProviderFactory.IGroupIdProvider NO_GROUPS = new GroupIdProviderFactory.AbstractGroupIdProvider() {
		// Returning null gives the query no selection element to group by.
		public com.ibm.team.repository.common.query.ast.ISelectionElement getSelectionElement(com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel queryModel) {
			return null;
		}

		// Every row gets NO_GROUP_ID, so getPlanItems puts all items in a single group when the
		// plan mode supplies no group provider.
		@Override
		public String getGroupId(com.ibm.team.repository.common.query.IDataRow row, int position) {
			return GroupIdProviderFactory.NO_GROUP_ID;
		}
	};

	/**
	 * Hook inherited from AbstractPlanService: it drops the entries of the project area from the
	 * item store of the iteration plan service, which outlives the per-call session stores.
	 */
	@Override
	protected void clearCaches(IProjectAreaHandle projectAreaHandle) {
		getIterationPlanService().getItemStore().invalidate(projectAreaHandle);
	}

	// --- the frame of an operation

	private void validate(String token) throws TeamRepositoryException {
		((IWebServiceGuardService) getService(IWebServiceGuardService.class)).validateCall(IPlanRestService.class, token);
	}

	/** Validates the call and makes the serializer of the operation over a new session store. */
	private WebUISerializer serializer(String token, PerfMeter perf) throws TeamRepositoryException {
		// Validation runs before the session store is created, so a rejected token fails before
		// any item is fetched.
		validate(token);
		return new WebUISerializer(this, createSessionItemStore(perf), perf);
	}

	/** Adds the referenced items to the result. */
	private static ResultDTO finish(ResultDTO result, WebUISerializer serializer) throws TeamRepositoryException {
		// buildDTOs is read once, at this point, so finish must come after the last serializer
		// call; anything serialized afterwards never reaches the response.
		result.getReferencedItems().addAll(serializer.buildDTOs());
		// ProxyFactory.finish returns the object that is sent, so the performance figures are
		// appended to that object and not to the one passed in.
		ResultDTO finish = ProxyFactory.finish(result);
		PerfMeter.appendResults(serializer.getContext().getPerfMeter(), finish);
		return finish;
	}

	private static IIterationPlanRecordHandle plan(String planId) {
		// The id is checked before the handle is built, so a missing plan id fails here and not
		// inside a later fetch.
		RestUtils.checkParameter(planId);
		return (IIterationPlanRecordHandle) RestUtils.createItemHandle(IIterationPlanRecord.ITEM_TYPE, planId);
	}

	@SuppressWarnings("unchecked")
	private static <T extends IItemHandle> List<T> handles(String[] handles) {
		return (List<T>) RestUtils.createItemHandles(handles);
	}

	private static IPlanningItemStore store(WebUISerializer serializer) {
		// This is the session store that serializer() created, so every fetch in one operation
		// shares its cache.
		return serializer.getContext().getItemStore();
	}

	// --- plan search

	public SearchResultDTO getPlanSearchResults(final SearchParams params) throws TeamRepositoryException {
		// The guard is given no token here; params.token is the paging token of an earlier search,
		// which search() passes to searchWithToken.
		validate(null);
		return search(params.token, params.startIndex, params.maxResults, params.includeTeamLoad, params.includeReferencedItems, params.includeTeamLoadAdditionalInfo, params.flags,
				(searcher, references) -> searcher.search(params.projectAreaId, params.relationshipType, params.relatedItemId, params.keywords, params.currentOnly,
						params.includeBacklog, params.startIndex, params.maxResults, references));
	}

	/**
	 * Validates with the call token _t and then delegates; doGetPlanSearchResults2 performs no
	 * validation of its own.
	 */
	public SearchResultDTO getPlanSearchResults2(SearchParams2 params) throws TeamRepositoryException {
		validate(params._t);
		return doGetPlanSearchResults2(params);
	}

	public SearchResultDTO doGetPlanSearchResults2(final SearchParams2 params) throws TeamRepositoryException {
		// Unlike the first variant, the query also takes the configuration URI and the
		// showArchived switch.
		return search(params.token, params.startIndex, params.maxResults, params.includeTeamLoad, params.includeReferencedItems, params.includeTeamLoadAdditionalInfo, params.flags,
				(searcher, references) -> searcher.search(params.projectAreaId, params.relationshipType, params.relatedItemId, params.keywords, params.configurationURI,
						params.currentOnly, params.includeBacklog, params.showArchived, params.startIndex, params.maxResults, references));
	}

	/**
	 * The page of the token when it still answers, else the page the search finds (none when the
	 * search has no project area to look in).
	 */
	private SearchResultDTO search(String token, int startIndex, int maxResults, boolean includeTeamLoad, boolean includeReferencedItems,
			boolean includeAdditionalInfo, int flags, Search search) throws TeamRepositoryException {
		// This path builds its own store and serializer instead of calling serializer(), because
		// validation already happened in the public entry points.
		PerfMeter perf = PerfMeter.create(flags, fgLogger, "getPlanSearchResults"); //$NON-NLS-1$
		IPlanningItemStore itemStore = createSessionItemStore(perf);
		WebUISerializer serializer = new WebUISerializer(this, itemStore, perf);
		// The options are set before any plan is serialized, so every IterationPlanDTO and
		// IterationPlanProgressDTO of this response is built with them.
		serializer.setOption(IterationPlanDTO.class, IterationPlanSerializable.INCLUDE_TEAM_LOAD, includeTeamLoad);
		serializer.setOption(IterationPlanDTO.class, IterationPlanSerializable.INCLUDE_REFERENCED_ITEMS, includeReferencedItems);
		serializer.setOption(IterationPlanProgressDTO.class, IterationPlanSerializable.INCLUDE_ADDITIONAL_PROGRESS_INFO, includeAdditionalInfo);
		PlanSearcher searcher = new PlanSearcher(this, itemStore, false);
		// A token from an earlier search is tried first; a null page means the token no longer
		// answers, and the full search runs again from startIndex.
		IItemQueryPage page = token != null ? searcher.searchWithToken(token, startIndex, maxResults) : null;
		// Filled only by search.run; when the token page is used, the list stays empty and no
		// related items are serialized, even with includeReferencedItems set.
		List<IItemHandle> references = new ArrayList<IItemHandle>();
		if (page == null) {
			page = search.run(searcher, references);
		}
		SearchResultDTO result = RestFactory.eINSTANCE.createSearchResultDTO();
		// The result index echoes startIndex, even when no page was found.
		result.setResultIndex(startIndex);
		// A null page (no project area to search) leaves the total and token unset and the results
		// empty, but still returns a result.
		if (page != null) {
			result.setTotal(page.getResultSize());
			// The page's token goes back to the client so that the next call can continue the same
			// search through searchWithToken.
			result.setToken(page.getToken().getUuidValue());
			for (Object plan : page.getItemHandles()) {
				result.getResults().add(serializer.item((IItemHandle) plan, 2));
			}
		}
		// Related items are serialized only for their side effect: their DTOs land in the
		// referenced items, never in the results list.
		for (IItemHandle reference : includeReferencedItems ? references : new ArrayList<IItemHandle>()) {
			serializer.item(reference, 2);
		}
		// Unlike finish(), this neither calls ProxyFactory.finish nor appends performance results.
		result.getReferencedItems().addAll(serializer.buildDTOs());
		return result;
	}

	// --- items by handle

	public ResultDTO postGetItems(ItemsParams params) throws TeamRepositoryException {
		// Adapts the older parameters: the handles and flags are copied, but no _t is set, so
		// postGetItems2 validates with a null token.
		ItemsParams2 params2 = new ItemsParams2();
		params2.h = params.handles;
		params2.flags = params.flags;
		return postGetItems2(params2);
	}

	public ResultDTO postGetItems2(ItemsParams2 params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "postGetItems2")); //$NON-NLS-1$
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		result.getItems().addAll(serializer.items(handles(params.h), 2));
		return finish(result, serializer);
	}

	/**
	 * Pairs each handle with the JSON at its index: a plan takes the name (label), owner (teamArea)
	 * and iteration the JSON gives, a shared plan mode the parameters of its view mode.
	 */
	public ResultDTO postPutItems(PutItemsParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "postPutItems")); //$NON-NLS-1$
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		// params.h and params.json are read by the same index, so json must hold at least as many
		// entries as h.
		for (int i = 0; i < params.h.length; i++) {
			IUIItemHandle<IUIItem> handle = UIItemHandle.fromHandle(params.h[i]);
			JSONObject json = RestUtils.getObject(params.json[i]);
			if (handle.getType() == ItemType.PlanRecord) {
				IterationPlanDTO dto = ProxyFactory.createPutItemsParamWrapper(IterationPlanDTO.class, json);
				// A working copy is taken because the fetched item cannot be changed; the setters
				// below act on the copy.
				IIterationPlanRecord plan = (IIterationPlanRecord) store(serializer).fetchCompleteItem(RestUtils.createItemHandle(handle), null).getWorkingCopy();
				// Each field keeps its current value when the JSON leaves it null; for example
				// {"label":"Sprint A"} renames the plan and leaves its owner and iteration as they
				// are.
				plan.setName(dto.getLabel() != null ? dto.getLabel() : plan.getName());
				plan.setOwner(dto.getTeamArea() != null ? (IProcessAreaHandle) RestUtils.createItemHandle(dto.getTeamArea()) : plan.getOwner());
				plan.setIteration(dto.getIteration() != null ? (IIterationHandle) RestUtils.createItemHandle(dto.getIteration()) : plan.getIteration());
				// The plan is saved under its owner as just set, so a changed teamArea takes
				// effect in this save; the saved record, not the working copy, is serialized.
				plan = save(plan.getOwner(), plan, null, false, store(serializer)).getIterationPlanRecord();
				result.getItems().add(serializer.item(plan, 2));
			} else if (handle.getType() == ItemType.SharedPlanModeDesc) {
				// The mode is found from segment 1 of the handle string through sharedPlanMode,
				// not through RestUtils.createItemHandle as a plan is.
				ISharedPlanMode mode = (ISharedPlanMode) store(serializer).fetchCompleteItem(sharedPlanMode(params.h[i]), null).getWorkingCopy();
				// Builds the plan mode description from the mode under the process store of the
				// mode's owner, which gives the view mode with its current parameters.
				IPlanModeDescription description = IPlanModeDescription.FACTORY.create2(mode, getIterationPlanService(), store(serializer).getProcessStore((IProcessAreaHandle) mode.getOwner(), null), null).getResult();
				// Merges the parameters of the view mode in the JSON into the description's view
				// mode, through ParametersHelper.copyParametersIfNotAbsent.
				ParametersHelper.copyParametersIfNotAbsent(ProxyFactory.createPutItemsParamWrapper(SharedPlanModeDTO.class, json).getViewMode(), description.getViewMode());
				// The stored description is an XML memento; its viewmode element is rewritten to
				// hold exactly the merged parameters.
				mode.setDescription(withViewModeParameters(mode.getDescription(), description.getViewMode().getParameters()));
				mode = saveSharedPlanMode(mode, store(serializer));
				// The mode is serialized against the project area of its owner, which takes one
				// more fetch of the owning process area.
				result.getItems().add(serializer.sharedPlanMode(mode, ((IProcessArea) store(serializer).fetchCompleteItem(mode.getOwner(), null)).getProjectArea(), 2));
			} else {
				// Any other item type stops the loop; items already saved in earlier iterations
				// stay saved, and no result is returned.
				throw new IllegalArgumentException("Cannot put " + params.h[i]); //$NON-NLS-1$
			}
		}
		return finish(result, serializer);
	}

	private static ISharedPlanModeHandle sharedPlanMode(String handle) {
		// The item id is segment 1 of the handle string; the type is given by
		// ISharedPlanMode.ITEM_TYPE and not read from the handle.
		return (ISharedPlanModeHandle) RestUtils.createItemHandle(ISharedPlanMode.ITEM_TYPE, RestUtils.getItemIdSegment(handle, 1));
	}

	/** The memento with the parameters as those of its view mode. */
	private static String withViewModeParameters(String memento, com.ibm.team.apt.internal.common.plantype.IParameter[] parameters) throws TeamRepositoryException {
		try {
			// The memento is parsed from its UTF-8 bytes, and only the first element named
			// viewmode is changed.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(memento.getBytes(StandardCharsets.UTF_8)));
			Element viewMode = (Element) document.getElementsByTagName("viewmode").item(0); //$NON-NLS-1$
			// The loop reads the first child again after each removal, because removing a node
			// moves its next sibling to the front; text nodes are removed too, leaving the element
			// empty.
			for (Node child = viewMode.getFirstChild(); child != null; child = viewMode.getFirstChild()) {
				viewMode.removeChild(child);
			}
			for (com.ibm.team.apt.internal.common.plantype.IParameter parameter : parameters) {
				// One parameter element is appended for each parameter, in the array's order, with
				// key and value attributes.
				Element element = (Element) viewMode.appendChild(document.createElement("parameter")); //$NON-NLS-1$
				element.setAttribute("key", parameter.getKey()); //$NON-NLS-1$
				element.setAttribute("value", parameter.getValue()); //$NON-NLS-1$
			}
			StringWriter text = new StringWriter();
			// The transformer is created with default settings and writes the whole document, not
			// just the viewmode element.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(text));
			return text.toString();
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Deletes plans (with the change events of the deletion) and shared plan modes.
	 */
	public ResultDTO postDeleteItems(ItemsParams2 params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "postDeleteItems")); //$NON-NLS-1$
		for (String value : params.h) {
			IUIItemHandle<IUIItem> handle = UIItemHandle.fromHandle(value);
			if (handle.getType() == ItemType.PlanRecord) {
				// The complete plan is fetched, not a working copy, because deletion and the
				// change events need the stored item.
				final IIterationPlanRecord plan = (IIterationPlanRecord) store(serializer).fetchCompleteItem(RestUtils.createItemHandle(handle), null);
				IProcessArea owner = (IProcessArea) store(serializer).fetchCompleteItem(plan.getOwner(), null);
				// The delete runs as an advisable process operation on the owner's server process,
				// under the operation id and its single action "delete", so the process can check
				// it before doRun is called.
				AdvisableOperationWithResult.adviseAndExecute(getProcessServer().getServerProcess(owner), new AdvisableOperationWithResult<Void>(owner,
						"com.ibm.team.apt.server.deleteIterationPlan", new String[] { "delete" }) { //$NON-NLS-1$ //$NON-NLS-2$
					@Override
					protected Void doRun(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
						// The deletion change event is created while the plan still exists; the
						// plan is then deleted and its change events are cleaned, in that order.
						createDeletionChangeEvent(plan);
						getItemService().deleteItem(plan);
						cleanChangeEvents(plan);
						return null;
					}
				});
			} else if (handle.getType() == ItemType.SharedPlanModeDesc) {
				// Shared plan modes are deleted directly through deleteSharedPlanMode, without an
				// advisable operation.
				deleteSharedPlanMode((ISharedPlanMode) store(serializer).fetchCompleteItem(sharedPlanMode(value), null), store(serializer));
			} else {
				// Other item types stop the loop; deletions done in earlier iterations are kept.
				throw new IllegalArgumentException("Cannot delete " + value); //$NON-NLS-1$
			}
		}
		// The answer carries no items; finish adds only what the serializer built, which is
		// nothing here.
		return finish(ProxyFactory.createResultDTO(params.flags), serializer);
	}

	// --- the content of a plan: its settings

	/** The settings of the plan, as text (one key=value a line). */
	public String getContent(ContentParams params) throws TeamRepositoryException {
		// Validated like the other calls, but with no performance meter.
		WebUISerializer serializer = serializer(params._t, null);
		IIterationPlanRecord plan = (IIterationPlanRecord) store(serializer).fetchCompleteItem(contentPlan(params.h), null);
		// Reads the plan's auxiliary data as an IStore; its toString gives the text that is
		// returned.
		return IStore.FACTORY.createStore(plan.getAuxiliaryData(), getAuditableServer(), null).toString();
	}

	/** Puts the values of the JSON object into the plan's settings (null removes one) and saves the plan. */
	public ResultDTO postPutContent(PutContentParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "postPutContent")); //$NON-NLS-1$
		// A working copy is needed because setAuxiliaryData changes the plan.
		IIterationPlanRecord plan = (IIterationPlanRecord) store(serializer).fetchCompleteItem(contentPlan(params.h), null).getWorkingCopy();
		JSONObject content = RestUtils.getObject(params.c);
		// When params.c does not give a JSON object, getObject yields null, and the call fails
		// before any setting changes.
		if (content == null) {
			throw new IllegalArgumentException("Not a JSON object: " + params.c); //$NON-NLS-1$
		}
		IStore store = IStore.FACTORY.createStore(plan.getAuxiliaryData(), getAuditableServer(), null);
		// Each key overwrites its setting. Non-null values are stored as their text, so 3 becomes
		// "3" and true becomes "true"; keys not in the JSON keep their values.
		for (Map.Entry<String, Object> entry : content.entrySet()) {
			store.put(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : null);
		}
		// The whole store is written as a new plain-text content, and the plan is set to point at
		// it.
		plan.setAuxiliaryData(((IContentService) getService(IContentService.class)).storeText("text/plain", store.toString(), null)); //$NON-NLS-1$
		plan = save(plan.getOwner(), plan, null, false, store(serializer)).getIterationPlanRecord();
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		result.getItems().add(serializer.item(plan, 2));
		return finish(result, serializer);
	}

	private static IIterationPlanRecordHandle contentPlan(String handle) {
		IUIItemHandle<IUIItem> uiHandle = UIItemHandle.fromHandle(handle);
		// Only plan records carry these settings; every other handle type is rejected.
		if (uiHandle.getType() != ItemType.PlanRecord) {
			throw new IllegalArgumentException("No content of " + handle); //$NON-NLS-1$
		}
		return (IIterationPlanRecordHandle) RestUtils.createItemHandle(uiHandle);
	}

	// --- open a plan

	public ResultDTO getPlan2(PlanParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getPlan2")); //$NON-NLS-1$
		IIterationPlanRecordHandle plan = plan(params.planId);
		// Called only for its effect, which makes the resolver fetch the plan record before
		// serialization; the value is unused.
		serializer.getContext().getPlanResolver(plan, params.flags).getPlanRecord();
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		result.getItems().add(serializer.item(plan, 2));
		return finish(result, serializer);
	}

	/** The full configuration elements that the plan's type refers to: its plan modes, plan checks and scheduler. */
	public ResultDTO getPlanExtraData(PlanParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getPlanExtraData")); //$NON-NLS-1$
		// The plan type comes from the resolver of the plan, so these configurations follow the
		// plan's type and not the request.
		AbstractPlanResolveHelper resolver = serializer.getContext().getPlanResolver(plan(params.planId), params.flags);
		IPlanType planType = resolver.getPlanType();
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		for (IPlanModeDescription planMode : planType.getPlanModes()) {
			result.getItems().add(serializer.configuration(planMode, resolver.getProjectArea(), 2));
		}
		for (IPlanCheckDescription planCheck : planType.getPlanChecks()) {
			result.getItems().add(serializer.configuration(planCheck, resolver.getProjectArea(), 2));
		}
		// A plan type need not have a scheduler; when it has none, no item is added for it.
		if (planType.getScheduler() != null) {
			result.getItems().add(serializer.configuration(planType.getScheduler(), resolver.getProjectArea(), 2));
		}
		return finish(result, serializer);
	}

	public ResultDTO getRootCategory(PlanParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getRootCategory")); //$NON-NLS-1$
		AbstractPlanResolveHelper resolver = serializer.getContext().getPlanResolver(plan(params.planId), params.flags);
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		// The category hierarchy is that of the plan's project area, not of the plan's owner.
		result.getItems().add(serializer.hierarchy(ItemType.Category, resolver.getProjectArea(), 2));
		return finish(result, serializer);
	}

	/**
	 * Of the categories offered to the plan's owner, the one whose default team area the owner is,
	 * else the first.
	 */
	public ResultDTO getDefaultCategory(PlanParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getDefaultCategory")); //$NON-NLS-1$
		AbstractPlanResolveHelper resolver = serializer.getContext().getPlanResolver(plan(params.planId), params.flags);
		IProcessArea owner = resolver.getProcessArea();
		com.ibm.team.workitem.common.model.ICategory result = null;
		for (com.ibm.team.workitem.common.model.ICategory category : resolver.getWorkItemResolver().fetchCategories(owner, getAuditableServer())) {
			// The first category is taken, and a later one replaces it only when its default team
			// area is the owner and the current choice's is not. With owner T1 and categories A
			// (T2), B (T1), C (T1), A is taken, then B replaces it, and C does not, so ties keep
			// the first.
			if (result == null || (category.getDefaultTeamArea() != null && category.getDefaultTeamArea().sameItemId(owner) && !owner.sameItemId(result.getDefaultTeamArea()))) {
				result = category;
			}
		}
		ResultDTO dto = ProxyFactory.createResultDTO(params.flags);
		// An owner without categories gets an empty answer, not an error.
		if (result != null) {
			dto.getItems().add(serializer.item(result, 2));
		}
		return finish(dto, serializer);
	}

	public PlanEditorResultDTO getPlanEditorConfiguration(PlanEditorParams params) throws TeamRepositoryException {
		return planEditor(serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getPlanEditorConfiguration")), params.planId, params.planModeId, params.flags); //$NON-NLS-1$
	}

	public PlanEditorResultDTO getPlan(PlanLoadParams params) throws TeamRepositoryException {
		// This older entry point validates with no token, measures nothing, uses flags 0 and
		// always opens the plan's default plan mode.
		return planEditor(serializer(null, null), params.planId, null, 0);
	}

	/** The plan, its plan mode (the plan's default one without an id) and the tabs of the plan editor. */
	private PlanEditorResultDTO planEditor(WebUISerializer serializer, String planId, String planModeId, int flags) throws TeamRepositoryException {
		IIterationPlanRecordHandle plan = plan(planId);
		AbstractPlanResolveHelper resolver = serializer.getContext().getPlanResolver(plan, flags);
		PlanEditorResultDTO result = RestFactory.eINSTANCE.createPlanEditorResultDTO();
		result.setPlan(serializer.item(plan, 2));
		// The plan mode is serialized as a configuration of the plan's project area.
		result.setPlanMode(serializer.configuration(planMode(resolver, planModeId), resolver.getProjectArea(), 2));
		// Tabs are found in the project area's process store and converted by
		// ConfigurationSerializer, not by the serializer, so they add no referenced items.
		for (IPlanEditorTabContribution tab : getIterationPlanService().findConfigurationElements2(IPlanEditorTabContribution.class,
				store(serializer).getProcessStore(resolver.getProjectArea(), null), null)) {
			result.getTabs().add(ConfigurationSerializer.convert(tab));
		}
		// The referenced items are taken directly, without ProxyFactory.finish or performance
		// results.
		result.getReferencedItems().addAll(serializer.buildDTOs());
		return result;
	}

	private static IPlanModeDescription planMode(AbstractPlanResolveHelper resolver, String planModeId) throws TeamRepositoryException {
		// A given id is looked up among the plan's views; without one, the plan's default view is
		// used.
		return planModeId != null ? resolver.fetchPlanView(planModeId) : resolver.fetchDefaultPlanView();
	}

	/** The plan's type and the plan mode of the id (the plan's default one without an id). */
	public ResultDTO getPlanConfiguration(PlanConfigParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getPlanConfiguration")); //$NON-NLS-1$
		AbstractPlanResolveHelper resolver = serializer.getContext().getPlanResolver(plan(params.planId), params.flags);
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		// The plan type comes first and the plan mode second; both belong to the plan's project
		// area.
		result.getItems().add(serializer.configuration(resolver.getPlanType(), resolver.getProjectArea(), 2));
		result.getItems().add(serializer.configuration(planMode(resolver, params.planModeId), resolver.getProjectArea(), 2));
		return finish(result, serializer);
	}

	/** The plan modes of the plan's type, and the shared plan modes of its owner for that type. */
	public ResultDTO getPlanModes(PlanModesParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getPlanModes")); //$NON-NLS-1$
		AbstractPlanResolveHelper resolver = serializer.getContext().getPlanResolver(plan(params.planId), params.flags);
		IProjectArea projectArea = resolver.getProjectArea();
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		for (IPlanModeDescription planMode : resolver.getPlanType().getPlanModes()) {
			// The modes of the plan type are sent as lean plan views; the shared modes below are
			// sent in full.
			result.getItems().add(serializer.leanPlanView(planMode, projectArea, 2));
		}
		BaseSharedPlanModeQueryModel.SharedPlanModeQueryModel model = BaseSharedPlanModeQueryModel.SharedPlanModeQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		// The first argument is the owner handle and the second the plan type as a string, in the
		// order of the array passed to the iterator below.
		query.filter(model.owner()._eq(query.newItemHandleArg())._and(model.plan()._eq(query.newStringArg())));
		QueryIterator<ISharedPlanModeHandle> modes = getAuditableServer().getItemQueryIterator(query,
				new Object[] { resolver.getPlanRecord().getOwner(), resolver.getPlanRecord().getPlanType() }, null, null);
		try {
			while (modes.hasNext(null)) {
				// Each handle from the query is fully fetched through the session store before it
				// is serialized.
				result.getItems().add(serializer.sharedPlanMode((ISharedPlanMode) store(serializer).fetchCompleteItem(modes.next(null), null), projectArea, 2));
			}
		} finally {
			// The iterator is closed in finally, so it is released even when a fetch or a
			// serialization fails.
			modes.close();
		}
		return finish(result, serializer);
	}

	/** The plan model is the plan. */
	@Deprecated
	public ResultDTO getPlanModel2(PlanModelParams2 params) throws TeamRepositoryException {
		PlanParams plan = new PlanParams();
		plan._t = params._t;
		// Only the item id is taken from the handle, and getPlan2 builds the plan handle again
		// from it.
		plan.planId = RestUtils.getItemId(params.h);
		plan.flags = params.flags;
		return getPlan2(plan);
	}

	@Deprecated
	public ResultDTO getPlanModel(PlannedWorkItemsParams params) throws TeamRepositoryException {
		PlanModelParams2 plan = new PlanModelParams2();
		// The plan id becomes a UI handle string, which getPlanModel2 reduces to the id again; no
		// _t is passed, so the call validates with a null token.
		plan.h = UIItemHandle.itemHandleFrom(ItemType.PlanRecord, params.planId).getHandleValue();
		plan.flags = params.flags;
		return getPlanModel2(plan);
	}

	/**
	 * Saves the plan with its links: <code>serializedPlanLinks</code> is a JSON object of link
	 * type ids, each with the URIs of the plan's links of that type.
	 */
	public ResultDTO postPlanModel(ModifiedPlanParams params) throws TeamRepositoryException {
		// The guard is given no token for this call.
		WebUISerializer serializer = serializer(null, PerfMeter.create(params.flags, fgLogger, "postPlanModel")); //$NON-NLS-1$
		IIterationPlanRecordHandle planHandle = (IIterationPlanRecordHandle) RestUtils.createItemHandle(params.planHandle);
		PlanReferences references = new PlanReferences(planHandle, (ILinkServiceLibrary) getLinkService().getServiceLibrary(ILinkServiceLibrary.class));
		// Without serializedPlanLinks the loop has nothing to do, and the plan is saved with the
		// references loaded for it.
		JSONObject links = RestUtils.isParameterSet(params.serializedPlanLinks) ? RestUtils.getObject(params.serializedPlanLinks) : new JSONObject();
		for (Map.Entry<String, Object> entry : links.entrySet()) {
			ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(entry.getKey());
			if (linkType == null) {
				// An unknown link type id stops the call before the plan is saved, so no links
				// change.
				throw new IllegalArgumentException("Unknown link type " + entry.getKey()); //$NON-NLS-1$
			}
			List<IReference> targets = new ArrayList<IReference>();
			// Each value must be a JSON array; every element is turned to text and parsed as a
			// URI, and a malformed URI throws before the save.
			for (Object uri : (JSONArray) entry.getValue()) {
				targets.add(IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(String.valueOf(uri))));
			}
			// The references of that link type are set to exactly this list; link types not named
			// in the JSON are not touched here.
			references.setReferences(linkType, targets);
		}
		IIterationPlanRecord plan = (IIterationPlanRecord) store(serializer).fetchCompleteItem(planHandle, null).getWorkingCopy();
		// The references are saved with the plan, and the request decides whether back-link
		// problems are ignored and which global configuration applies.
		plan = save(plan.getOwner(), plan, references, params.ignoreBackLinkProblems, params.globalConfiguration, store(serializer)).getIterationPlanRecord();
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		result.getItems().add(serializer.item(plan, 2));
		return finish(result, serializer);
	}

	/**
	 * The project's general planning configuration, the project area, its team area hierarchy and
	 * the categories of each team area, and the iteration hierarchy of each timeline (with its
	 * backlog iteration when asked).
	 */
	public ResultDTO getProjectConfiguration(ProjectConfigurationParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getProjectConfiguration")); //$NON-NLS-1$
		IProjectAreaHandle projectAreaHandle = RestUtils.getProjectArea(params.projectAreaId);
		// The project's planning configuration is validated before anything is fetched or
		// serialized.
		getIterationPlanService().validatePlanningConfiguration(projectAreaHandle);
		IProjectArea projectArea = (IProjectArea) store(serializer).fetchCompleteItem(projectAreaHandle, null);
		// These defaults are used when the project has no workItemProgressMode configuration.
		String progressMode = "TimeSpent"; //$NON-NLS-1$
		EstimateOutputFormat outputFormat = EstimateOutputFormat.Mixed;
		com.ibm.team.process.common.IProcessConfigurationData data = store(serializer).getProcessStore(projectArea, null).findProcessConfiguration(
				"com.ibm.team.apt.configuration.workItemProgressMode", null); //$NON-NLS-1$
		if (data != null) {
			progressMode = new EstimateConfiguration(data).getProgressMode();
			outputFormat = new EstimateConfiguration(data).getEstimateOutputFormat();
		}
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		result.getItems().add(serializer.configuration(new GeneralConfiguration(progressMode, outputFormat, null,
				getIterationPlanService().findComplexityAttribute2(projectArea, store(serializer), null)), projectArea, 2));
		result.getItems().add(serializer.item(projectArea, 2));
		result.getItems().add(serializer.hierarchy(ItemType.ProcessArea, projectArea, 2));
		// Maps each process area to its categories, as the categories of each team area.
		result.getItems().add(serializer.mapping(ItemType.ProcessArea, ItemType.Category, projectArea, 2));
		for (IDevelopmentLineHandle developmentLine : projectArea.getDevelopmentLines()) {
			result.getItems().add(serializer.hierarchy(ItemType.Iteration, developmentLine, 2));
			// The backlog iteration is fetched only when asked for; a timeline without one yields
			// null and adds nothing.
			IIteration backlog = params.includeBacklogIteration ? serializer.getContext().getProcessItemResolver().fetchBacklogIteration(developmentLine) : null;
			if (backlog != null) {
				result.getItems().add(serializer.item(backlog, 2));
			}
		}
		return finish(result, serializer);
	}

	/** The project's planning attribute definitions, process natures and snapshot types. */
	public ResultDTO getProjectExtraData(ProjectConfigurationParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getProjectExtraData")); //$NON-NLS-1$
		IProjectAreaHandle projectArea = RestUtils.getProjectArea(params.projectAreaId);
		// All three lookups below share the project area's process store from the session.
		IPlanningItemStore.IPlanningProcessStore process = store(serializer).getProcessStore(projectArea, null);
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		result.getItems().add(serializer.collection(ItemType.PlanningAttributeDesc, projectArea,
				getIterationPlanService().findConfigurationElements2(IAttributeDefinitionDescriptor.class, process, null), 2));
		result.getItems().add(serializer.collection(ItemType.ProcessNature, projectArea, getIterationPlanService().findConfigurationElements2(IProcessNature.class, process, null), 2));
		result.getItems().add(serializer.collection(ItemType.SnapshotType, projectArea, getIterationPlanService().findConfigurationElements2(ISnapshotType.class, process, null), 2));
		return finish(result, serializer);
	}

	// --- plan items

	/**
	 * The references of the top-level items, then those of the items not included (whose data is
	 * not built: they are loaded on demand); the count of all plan items; with flag 512 the plan's
	 * restricted scope, and the data of the plan items outside it among the referenced items.
	 */
	public ResultDTO getPlanItems(PlanItemsParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getPlanItems")); //$NON-NLS-1$
		IIterationPlanRecordHandle plan = plan(params.planId);
		AbstractPlanResolveHelper resolver = serializer.getContext().getPlanResolver(plan, params.flags);
		// Plan items are grouped as the plan view asks; a view without a group provider falls back
		// to NO_GROUPS, which puts everything in one group.
		GroupIdProviderFactory.IGroupIdProvider groups = GroupIdProviderFactory.getGroupIdProvider(planMode(resolver, params.planViewId));
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		List<PlanItemInfo> topLevelItems = new ArrayList<PlanItemInfo>();
		List<PlanItemInfo> notIncludedItems = new ArrayList<PlanItemInfo>();
		// Fills the result with its count and splits the initially included items into top-level
		// items and items not included.
		new TopLevelPlanItemChooser(resolver).fetchInitiallyIncludedPlanItems(result, topLevelItems, notIncludedItems, groups != null ? groups : NO_GROUPS,
				new LinkInfoAttribute(serializer.getContext()));
		for (PlanItemInfo item : topLevelItems) {
			// Top-level items are built at depth 2, while items not included are built at depth 1
			// and sent only as references, to be loaded on demand.
			result.getItems().add(serializer.planItemInfo(item, 2));
		}
		for (PlanItemInfo item : notIncludedItems) {
			result.getItems().add(serializer.planItemInfo(item, 1));
		}
		// Flag 512 adds the plan's restricted scope.
		if (Flags.isSet(params.flags, 512)) {
			// A separate resolve helper over the same session store fetches every plan item, not
			// just the initially included ones.
			Collection<PlanItemInfo> allItems = new PlanResolveHelper(plan, store(serializer)).fetchPlanItems2();
			for (PlanItemInfo item : new DescopedItemsResolver(resolver.fetchRestrictedScope(), resolver.getProjectArea(), getWorkItemServer(), getServerQueryService())
					.getDescopedItemsFrom(allItems)) {
				// Items outside the restricted scope are serialized only as referenced items, not
				// added to the result's items.
				serializer.planItemInfo(item, 2);
			}
		}
		return finish(result, serializer);
	}

	/** The plan items, and the collection of their parents that are no plan items. */
	public ResultDTO getPlanItemsWithParents(PlanItemsWithParentsParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getPlanItemsWithParents")); //$NON-NLS-1$
		IIterationPlanRecordHandle plan = plan(params.planId);
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		// Every plan item is sent in full, unlike getPlanItems, which splits them into top-level
		// and not-included items.
		for (PlanItemInfo item : serializer.getContext().getPlanResolver(plan, params.flags).fetchPlanItems2()) {
			result.getItems().add(serializer.planItemInfo(item, 2));
		}
		// One more item carries the collection of the plan items' parents that are not plan items
		// themselves.
		result.getItems().add(serializer.allParents(plan, 2));
		return finish(result, serializer);
	}

	/** The parents, grand-parents... of the work items that are not among them. */
	public ResultDTO postGetParentItems(ParentItemsParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "postGetParentItems")); //$NON-NLS-1$
		IIterationPlanRecordHandle plan = plan(params.planId);
		AbstractPlanResolveHelper resolver = serializer.getContext().getPlanResolver(plan, params.flags);
		// The ids are taken as work item handles without a type check.
		List<IWorkItemHandle> workItems = handles(params.handles);
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		// Only the items of the parents result are copied; the items it references reach the
		// answer through finish.
		result.getItems().addAll(new AllParentsSerializable(serializer.getContext(), plan).serializeParentsFromWorkItemHandles(serializer.getContext(), workItems, resolver, 2).getItems());
		return finish(result, serializer);
	}

	// --- progress

	public IterationPlanTeamLoadResultDTO getTeamLoad(TeamLoadParams params) throws TeamRepositoryException {
		// The guard is given no token here, and no performance meter is used.
		WebUISerializer serializer = serializer(null, null);
		// Set before the progress is computed, so every plan's progress is built with or without
		// the additional information.
		serializer.setOption(IterationPlanProgressDTO.class, IterationPlanSerializable.INCLUDE_ADDITIONAL_PROGRESS_INFO, params.includeTeamLoadAdditionalInfo);
		List<IIterationPlanRecordHandle> plans = new ArrayList<IIterationPlanRecordHandle>();
		for (String planId : params.planIds) {
			plans.add(plan(planId));
		}
		IterationPlanTeamLoadResultDTO result = RestFactory.eINSTANCE.createIterationPlanTeamLoadResultDTO();
		// The team loads come straight from PlanProgressSerializer; no referenced items are added
		// to this result.
		result.getTeamLoads().addAll(PlanProgressSerializer.getPlansProgress(plans, serializer.getContext()));
		return result;
	}

	public IterationPlanProgressDTO postGetPlanProgress(PlanProgressParams params) throws TeamRepositoryException {
		// Validates the call, then computes the single plan's progress with the serializer's
		// context.
		return PlanProgressSerializer.getPlanProgress(plan(params.planId), serializer(params._t, null).getContext());
	}

	public WorkItemProgressDTO getWorkItemProgress(WorkItemParams params) throws TeamRepositoryException {
		// The guard is given no token for this call.
		validate(null);
		IWorkItemHandle workItem = (IWorkItemHandle) RestUtils.createItemHandle(IWorkItem.ITEM_TYPE, params.itemId);
		WorkItemProgressDTO result = RestFactory.eINSTANCE.createWorkItemProgressDTO();
		// The progress is computed by the registered plan progress service and copied into the DTO
		// under the given item id.
		ProgressServer.convert(params.itemId, getPlanProgressService().computeProgressForWorkItem(workItem, false), result);
		return result;
	}

	public WorkItemsProgressDTO postGetWorkItemsProgress(WorkItemsParams params) throws TeamRepositoryException {
		validate(params._t);
		List<IWorkItemHandle> workItems = handles(params.h);
		List<IProgressInformationDetailed> progress = getPlanProgressService().computeProgressForWorkItems(workItems, RestUtils.getProjectArea(params.projectAreaId), false);
		WorkItemsProgressDTO result = RestFactory.eINSTANCE.createWorkItemsProgressDTO();
		// The progress list is read by the same index as the work items, so the service must
		// answer one entry for each handle, in the same order.
		for (int i = 0; i < workItems.size(); i++) {
			WorkItemProgressDTO dto = RestFactory.eINSTANCE.createWorkItemProgressDTO();
			ProgressServer.convert(workItems.get(i).getItemId().getUuidValue(), progress.get(i), dto);
			result.getWorkItems().add(dto);
		}
		return result;
	}

	/**
	 * The progress of the work items in the group of the plan view (the plan's default view
	 * without an id), summed up, under the group's id.
	 */
	public WorkItemProgressDTO postGetWorkItemsProgressByGroup(WorkItemProgressByGroupParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, null);
		// The resolver is taken without flags, unlike the operations above.
		AbstractPlanResolveHelper resolver = serializer.getContext().getPlanResolver(plan(params.planId));
		ProgressInformationJ sum = new ProgressInformationJ(-1, -1);
		// A PlanProgressService is built over this service here instead of using the one from
		// getPlanProgressService, and only the items in the given group of the view are summed.
		for (IProgressInformationDetailed progress : new PlanProgressService(this).computeProgressForWorkItemsByGroup(this.<IWorkItemHandle> handles(params.h),
				resolver.getWorkItemResolver(), resolver, params.planViewId, params.groupElementId, store(serializer))) {
			// Each item's counts are added into sum through the delta methods; with open counts of
			// 1 and 2, the sum's open count grows by 3.
			sum.deltaOpenCount(progress.getOpenCount());
			sum.deltaCloseCount(progress.getCloseCount());
			// Done, left and estimated steps are summed separately for every unit.
			for (Unit unit : Unit.values()) {
				sum.deltaStepsDone(unit, progress.getStepsDone(unit));
				sum.deltaStepsLeft(unit, progress.getStepsLeft(unit));
				sum.deltaEstimateCount(unit, progress.getEstimatedCount(unit));
			}
			// The descendant ids of all items are collected into the one sum.
			for (String descendant : progress.getDescendantsItemIds()) {
				sum.addDescendantItemId(descendant);
			}
		}
		WorkItemProgressDTO result = RestFactory.eINSTANCE.createWorkItemProgressDTO();
		// The sum is sent under the group element's id, not under the id of any work item.
		ProgressServer.convert(params.groupElementId, sum, result);
		return result;
	}

	private IPlanProgressService getPlanProgressService() {
		// Looked up from the registered services on each call.
		return (IPlanProgressService) getService(IPlanProgressService.class);
	}

	// --- work item data for the plan editor

	/** For each work item, the value of each attribute, in order; the attributes among the referenced items. */
	public ResultDTO postGetWorkItemAttributeValues(AttributeValueParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(null, PerfMeter.create(params.flags, fgLogger, "postGetWorkItemAttributeValues")); //$NON-NLS-1$
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		for (IItemHandle handle : handles(params.h)) {
			// Each work item is fetched through the serializer's context.
			IWorkItem workItem = (IWorkItem) serializer.getContext().fetchItem(handle);
			for (String attributeId : params.a) {
				// The attribute is looked up in each work item's own project area, so work items
				// of different projects can be asked about in one call.
				IAttribute attribute = attribute(workItem.getProjectArea(), attributeId);
				// The attribute is serialized only so that it appears among the referenced items.
				serializer.attribute(attribute, 2);
				result.getItems().add(serializer.attributeValue(workItem, attribute, 2));
			}
		}
		// The items form a flat list in work item order, and count gives its row length: two work
		// items and three attributes give six items with count 3, the first three belonging to the
		// first work item.
		result.setCount(params.a.length);
		return finish(result, serializer);
	}

	private IAttribute attribute(IProjectAreaHandle projectArea, String attributeId) throws TeamRepositoryException {
		IAttribute attribute = getWorkItemServer().findAttribute(projectArea, attributeId, null);
		if (attribute == null) {
			// An attribute unknown to the project area stops the whole call.
			throw new IllegalArgumentException("Unknown attribute " + attributeId); //$NON-NLS-1$
		}
		return attribute;
	}

	/** For each attribute, its value set for the work item: the literals of an enumeration, else none. */
	public ResultDTO postGetWorkItemAttributeValueSets(WorkItemAttributeValueSetsParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(null, PerfMeter.create(params.flags, fgLogger, "postGetWorkItemAttributeValueSets")); //$NON-NLS-1$
		IWorkItem workItem = (IWorkItem) serializer.getContext().fetchItem(RestUtils.createItemHandle(params.h));
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		for (String attributeId : params.a) {
			IAttribute attribute = attribute(workItem.getProjectArea(), attributeId);
			List<String> values = new ArrayList<String>();
			// Only enumeration attributes resolve to literals; every other attribute type gets an
			// empty value set.
			IEnumeration<? extends ILiteral> enumeration = AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())
					? getWorkItemServer().resolveEnumeration(attribute, null) : null;
			for (ILiteral literal : enumeration != null ? enumeration.getEnumerationLiterals(false) : new ArrayList<ILiteral>()) {
				// serializer.literal returns the string that identifies the literal in the value
				// set.
				values.add(serializer.literal(attribute, literal, enumeration, 2));
			}
			result.getItems().add(serializer.valueSet(attribute, workItem, values, 2));
		}
		return finish(result, serializer);
	}

	/** For each work item, its last change into a state of the target group (a mask of state groups), if any. */
	public ResultDTO postGetStateTransition(StateTransitionParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(null, PerfMeter.create(params.flags, fgLogger, "postGetStateTransition")); //$NON-NLS-1$
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		for (IItemHandle handle : handles(params.handles)) {
			IWorkItem workItem = (IWorkItem) store(serializer).fetchCompleteItem(handle, null);
			IWorkflowInfo workflow = getWorkItemServer().findWorkflowInfo(workItem, null);
			IStateTransition last = null;
			for (IStateTransition transition : workItem.getStateTransitions()) {
				// A transition matches when its target state's group shares a bit with the mask:
				// group 2 with mask 6 gives 2 & 6 = 2, a match, and with mask 1 gives 0, no match.
				if ((workflow.getStateGroup(transition.getTargetStateId()) & params.targetStateGroup) != 0) {
					// The loop keeps overwriting, so the last matching transition in
					// getStateTransitions order wins.
					last = transition;
				}
			}
			// Work items without a matching transition add nothing, so the answer can have fewer
			// items than handles; each item carries its work item's id.
			if (last != null) {
				result.getItems().add(serializer.stateTransition(last, workItem.getId(), 2));
			}
		}
		return finish(result, serializer);
	}

	public ResultDTO postGetTimelines(TimelinesParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(null, PerfMeter.create(params.flags, fgLogger, "postGetTimelines")); //$NON-NLS-1$
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		result.getItems().add(serializer.timelines(RestUtils.getProjectArea(params.projectAreaId), 2));
		return finish(result, serializer);
	}

	public ResultDTO postGetWorkflows(WorkflowsParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(null, PerfMeter.create(params.flags, fgLogger, "postGetWorkflows")); //$NON-NLS-1$
		IProjectAreaHandle projectArea = RestUtils.getProjectArea(params.projectAreaId);
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		// The workflows are the combined workflow infos of the project area.
		for (IWorkflowInfo workflow : serializer.getContext().getWorkItemResolver().fetchCombinedWorkflowInfos(projectArea).getWorkflowInfos()) {
			result.getItems().add(serializer.workflowInfo(workflow, projectArea, 2));
		}
		return finish(result, serializer);
	}

	public ResultDTO getTeamAreaPath(TeamAreaPathParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getTeamAreaPath")); //$NON-NLS-1$
		// The id is checked before the team area is fetched.
		RestUtils.checkParameter(params.teamAreaId);
		ITeamArea teamArea = (ITeamArea) store(serializer).fetchCompleteItem(RestUtils.createItemHandle(ITeamArea.ITEM_TYPE, params.teamAreaId), null);
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		result.getItems().add(serializer.teamAreaPath(teamArea, 2));
		return finish(result, serializer);
	}

	/** For each work item, the release its iteration contributes to: the iteration or the nearest one above it that has a deliverable. */
	public ResultDTO postGetContributesToRelease(ContributesToReleaseParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(null, PerfMeter.create(params.flags, fgLogger, "postGetContributesToRelease")); //$NON-NLS-1$
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		for (IItemHandle handle : handles(params.handles)) {
			IWorkItem workItem = (IWorkItem) store(serializer).fetchCompleteItem(handle, null);
			IIteration release = workItem.getTarget() != null ? (IIteration) store(serializer).fetchCompleteItem(workItem.getTarget(), null) : null;
			// The walk climbs from the work item's target through its parents: a target Sprint 3
			// without a deliverable under Release 1 with one gives Release 1.
			while (release != null && !release.hasDeliverable()) {
				release = release.getParent() != null ? (IIteration) store(serializer).fetchCompleteItem(release.getParent(), null) : null;
			}
			// A work item without a target, or with no iteration above it that has a deliverable,
			// is still answered, with a null release, so there is one item per work item.
			result.getItems().add(serializer.contributesToRelease(release, workItem.getId(), 2));
		}
		return finish(result, serializer);
	}

	/**
	 * The providers of the plan link types that link the project area (of the plan, without a
	 * project area id) with a provider's service document.
	 */
	public ResultDTO getCALMServiceProviders(CALMServiceProviderParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(null, PerfMeter.create(params.flags, fgLogger, "getCALMServiceProviders")); //$NON-NLS-1$
		// The project area id wins; without it the project area comes from the plan's resolver.
		IProjectAreaHandle projectArea = RestUtils.isParameterSet(params.projectAreaId) ? RestUtils.getProjectArea(params.projectAreaId)
				: serializer.getContext().getPlanResolver(plan(params.planId)).getProjectArea();
		ILinkServiceLibrary links = (ILinkServiceLibrary) getLinkService().getServiceLibrary(ILinkServiceLibrary.class);
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		for (String linkTypeId : PLEConstants.PLE_PLAN_LINK_TYPES) {
			// Link types without CALM information are skipped, because no links are searched for
			// them.
			CALMLinkTypeInformation information = CALMLinkTypeInformationRegistry.getLinkTypeInformation(ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId));
			for (Object link : information == null ? new ArrayList<ILink>() : links.findLinks(new String[] { linkTypeId }, false,
					new IReference[] { IReferenceFactory.INSTANCE.createReferenceToItem(projectArea) }, null, true, null, null, true).getAllLinksFromHereOn()) {
				// Each link's target is a provider: its comment becomes the title and its URI the
				// service document location.
				IReference provider = ((ILink) link).getTargetRef();
				result.getItems().add(serializer.calmServiceProvider(new ServiceProvider(information, provider.getComment(), provider.createURI().toString(),
						(ILink) link), projectArea, 2));
			}
		}
		return finish(result, serializer);
	}

	/** The references (URIs) into the repository <code>f</code> among <code>u</code>, as references into the repository <code>t</code>. */
	public ResultDTO postGetCALMFilteredReferences(CALMFilteredReferencesParams params) throws TeamRepositoryException {
		validate(params._t);
		// Both repository prefixes must be set before any reference is mapped.
		RestUtils.checkParameter(params.f, params.t);
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		for (String reference : params.u) {
			// References that do not start with the source prefix are dropped; with f "r1/" and t
			// "r2/", "r1/items/7" becomes "r2/items/7".
			if (reference.startsWith(params.f)) {
				result.getItems().add(params.t + reference.substring(params.f.length()));
			}
		}
		// No serializer is used, so there are no referenced items or performance results to add.
		return ProxyFactory.finish(result);
	}

	// --- resource allocations

	/** The allocations, work environments and absences of the contributors of the plan's owner. */
	public ResultDTO getResourceAllocations(ResourceAllocationParameter params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "getResourceAllocations")); //$NON-NLS-1$
		// Allocations are resolved for the owner of the plan, through the plan's resolver.
		AllocationResolver allocations = new AllocationResolver(serializer.getContext().getPlanResolver(plan(params.planId), params.flags));
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		// Allocations, resource details and absences are added in that order.
		result.getItems().addAll(serializer.allocations(allocations.fetchAllocations(), 2));
		result.getItems().addAll(serializer.allocations(allocations.fetchResourceDetails(), 2));
		result.getItems().addAll(serializer.items(allocations.fetchAbsences(), 2));
		return finish(result, serializer);
	}

	/**
	 * Saves the assignments of each contributor, then deletes the allocations of the ids given and
	 * the allocations of the contributors given to the plan's owner; answers the saved allocations.
	 * An assignment over 100% fails with the message of the report.
	 */
	public ResultDTO postResourceAllocations(PostResourceAllocationParams params) throws TeamRepositoryException {
		WebUISerializer serializer = serializer(params._t, PerfMeter.create(params.flags, fgLogger, "postResourceAllocations")); //$NON-NLS-1$
		AbstractPlanResolveHelper resolver = serializer.getContext().getPlanResolver(plan(params.planId), params.flags);
		IResourcePlanningService planning = (IResourcePlanningService) getService(IResourcePlanningService.class);
		// Assignments are grouped by the contributor's UUID; HashMap leaves the order in which
		// contributors are saved unspecified.
		Map<String, List<AllocationDTOParser>> byContributor = new HashMap<String, List<AllocationDTOParser>>();
		for (String assignment : params.assignments) {
			AllocationDTOParser parser = new AllocationDTOParser(assignment);
			byContributor.computeIfAbsent(parser.getContributor().getItemId().getUuidValue(), c -> new ArrayList<AllocationDTOParser>()).add(parser);
		}
		ResultDTO result = ProxyFactory.createResultDTO(params.flags);
		for (List<AllocationDTOParser> parsers : byContributor.values()) {
			// A new handler is made for each contributor, so its saved allocations belong to that
			// contributor only.
			AllocationSaveHandler handler = new AllocationSaveHandler(planning);
			// Every parser in the list has the same contributor, so the first one names it for the
			// contributor info.
			OperationReportDTO report = handler.saveWorkAssignments(parsers, contributorInfo(planning, parsers.get(0).getContributor(), resolver));
			// A report stops the call with its messages joined by newlines; contributors saved
			// before stay saved, and no deletion below runs.
			if (report != null) {
				throw new TeamRepositoryException(String.join("\n", report.getMessages())); //$NON-NLS-1$
			}
			// A handler may save nothing and return null, in which case no items are added.
			if (handler.getSavedAllocations() != null) {
				result.getItems().addAll(serializer.allocations(java.util.Arrays.asList(handler.getSavedAllocations()), 2));
			}
		}
		// Allocations are deleted by id only after every save has succeeded.
		for (String allocationId : params.deletedAssignmentsIds) {
			getItemService().deleteItem(RestUtils.createItemHandle(IWorkResourceDetails.ITEM_TYPE, allocationId));
		}
		for (String contributorId : params.deletedContributorsIds) {
			for (IWorkResourceDetails detail : contributorInfo(planning, (IContributorHandle) RestUtils.createItemHandle(
					com.ibm.team.repository.common.IContributor.ITEM_TYPE, contributorId), resolver).getWorkDetails()) {
				// Only the work details owned by the plan's process area are deleted; the
				// contributor's details under other areas are kept.
				if (detail.getOwner().sameItemId(resolver.getProcessArea())) {
					getItemService().deleteItem(detail);
				}
			}
		}
		return finish(result, serializer);
	}

	private static DTO_ContributorInfo contributorInfo(IResourcePlanningService planning, IContributorHandle contributor, AbstractPlanResolveHelper resolver)
			throws TeamRepositoryException {
		// Asks for one contributor within the plan's project and process areas and takes the
		// single entry answered.
		return planning.fetchContributorInfo3(new IContributorHandle[] { contributor }, null, null, resolver.getProjectArea(), resolver.getProcessArea(), false)[0];
	}

	// --- attached wiki pages

	/**
	 * Saves the source of the plan's page of the id (a new page when the plan has none), unless the
	 * page changed since the state given, through the plan's save.
	 */
	public AttachedPageDTO postWikiSource(AttachedPageSaveParams params) throws TeamRepositoryException {
		// Both the page id and the source are checked before anything is fetched.
		RestUtils.checkParameter(params.pageId, params.wikiSource);
		WebUISerializer serializer = serializer(null, null);
		IIterationPlanRecordHandle plan = plan(params.planId);
		// The plan's owner is needed for the save below.
		IProcessAreaHandle owner = serializer.getContext().getPlanResolver(plan).getPlanRecord().getOwner();
		IWikiServerService wiki = (IWikiServerService) getService(IWikiServerService.class);
		// The page is looked up by the plan as its owner together with the page id.
		IWikiPage page = wiki.findPageUsingOwner(plan, params.pageId);
		// The stale check runs only when the page exists and a state id is given; without one, the
		// source overwrites the page.
		if (page != null && RestUtils.isParameterSet(params.pageStateId) && !page.getStateId().getUuidValue().equals(params.pageStateId)) {
			throw new StaleDataException("The page " + params.pageId + " changed"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		page = page != null ? (IWikiPage) page.getWorkingCopy() : (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
		// A new page has no wiki id yet, so it takes the id, the plan as owner and the caller as
		// creator; an existing page keeps these.
		if (page.getWikiID() == null) {
			page.setWikiID(params.pageId);
			page.setOwner(plan);
			page.setCreator(getAuthenticatedContributor());
		}
		// The source is stored as a new plain-text content on each save.
		page.setContent(((IContentService) getService(IContentService.class)).storeText("text/plain", params.wikiSource, null)); //$NON-NLS-1$
		// The page is saved through the inherited save with the plan's owner and no plan record,
		// and the first saved page is answered.
		IWikiPage saved = save(owner, null, page).getWikiPages().get(0);
		// The page is serialized directly and not through finish, so no referenced items are sent.
		return new WikiPageSerializable(saved).serialize(serializer.getContext());
	}
}
