// Stand-in for the team server's project move: a project area's items copied, with their states, into a target store, then deleted here.
package standin;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.projectmove.handler.AbstractProjectMoveSourceHandler;
import com.ibm.team.projectmove.handler.AbstractProjectMoveTargetHandler;
import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.projectmove.service.IProjectMoveMappingService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code>POST /projectmove?projectAreaId=&amp;target=&lt;URL&gt;</code>. The target is the
 * public URL of the target server (it may be this server under another URL); its items are kept
 * in a store of their own, one per target URL. Source handlers (extension point
 * {@link #SOURCE_HANDLERS_POINT}) name what to copy and what to delete; each state of an item to
 * copy, oldest first, goes with what its handler sends through the target handlers
 * ({@link #TARGET_HANDLERS_POINT}) into the target store, contents included. Then the items to
 * delete are deleted here. The answer lists the copied items (type, itemId, states), the deleted
 * ones and the text of each moved wiki page in the target.
 */
public final class ProjectMove implements IProjectMoveHelperService, IProjectMoveMappingService {

	public static final String SOURCE_HANDLERS_POINT = "com.ibm.team.projectmove.service.sourceHandlers"; //$NON-NLS-1$
	public static final String TARGET_HANDLERS_POINT = "com.ibm.team.projectmove.service.targetHandlers"; //$NON-NLS-1$

	private final Map<String, Repository> fTargets = new HashMap<String, Repository>();
	/** The target URL of the running move, ending in '/'. */
	private String fTargetURL;
	/** The form an item takes in the target, by item id, as a target handler asked. */
	private final Map<UUID, IItem> fUpdates = new HashMap<UUID, IItem>();

	public synchronized void move(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			String target = request.getParameter("target"); //$NON-NLS-1$
			if (target == null || target.isEmpty()) {
				throw new IllegalArgumentException("No target"); //$NON-NLS-1$
			}
			fTargetURL = target.endsWith("/") ? target : target + '/'; //$NON-NLS-1$
			Repository store = fTargets.computeIfAbsent(fTargetURL, t -> new Repository());
			UUID areaId = UUID.valueOf(String.valueOf(request.getParameter("projectAreaId"))); //$NON-NLS-1$
			IItem area = source().fetchItem(IProjectArea.ITEM_TYPE.createItemHandle(areaId, null), null);
			List<IItemHandle> areas = Collections.singletonList(area.getItemHandle());
			List<AbstractProjectMoveSourceHandler> sources = Extensions.instances(SOURCE_HANDLERS_POINT, AbstractProjectMoveSourceHandler.class);

			Map<String, Object> result = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> copied = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
			for (AbstractProjectMoveSourceHandler source : sources) {
				RepositoryIterator<ItemHandleDTO> items = source.getItemsToCopy(areas);
				try {
					while (items.hasNext()) {
						IItem moved = copy(source, items.next().getItemHandle(), areas, store, copied);
						if (moved instanceof IWikiPage) {
							Map<String, Object> page = new LinkedHashMap<String, Object>();
							page.put("itemId", moved.getItemId().getUuidValue()); //$NON-NLS-1$
							page.put("wikiID", ((IWikiPage) moved).getWikiID()); //$NON-NLS-1$
							page.put("content", text(store, ((IWikiPage) moved).getContent())); //$NON-NLS-1$
							pages.add(page);
						}
					}
				} finally {
					items.close();
				}
			}
			List<IItemHandle> toDelete = new ArrayList<IItemHandle>();
			for (AbstractProjectMoveSourceHandler source : sources) {
				RepositoryIterator<IItemHandle> items = source.getItemsToDelete(areas);
				try {
					while (items.hasNext()) {
						toDelete.add(items.next());
					}
				} finally {
					items.close();
				}
			}
			List<Map<String, Object>> deleted = new ArrayList<Map<String, Object>>();
			for (IItemHandle item : toDelete) {
				source().deleteItem(item);
				deleted.add(describe(item));
			}
			result.put("target", fTargetURL); //$NON-NLS-1$
			result.put("copied", copied); //$NON-NLS-1$
			result.put("deleted", deleted); //$NON-NLS-1$
			result.put("pages", pages); //$NON-NLS-1$
			Host.writeJSON(response, result);
		} catch (TeamRepositoryException | RuntimeException e) {
			Host.sendError(response, e);
		} finally {
			fTargetURL = null;
			fUpdates.clear();
		}
	}

	/** Copies the states of the item, oldest first; answers the current state as the target holds it. */
	private IItem copy(AbstractProjectMoveSourceHandler source, IItemHandle handle, List<IItemHandle> areas, Repository store, List<Map<String, Object>> copied) throws TeamRepositoryException {
		List<IItem> states = new ArrayList<IItem>();
		if (handle instanceof IAuditableHandle) {
			IAuditableHandle[] newestFirst = source().fetchAllStates((IAuditableHandle) handle);
			for (int i = newestFirst.length - 1; i >= 0; i--) {
				states.add(source().fetchState(newestFirst[i], null));
			}
		} else {
			states.add(source().fetchItem(handle, null));
		}
		List<AbstractProjectMoveTargetHandler> targets = Extensions.instances(TARGET_HANDLERS_POINT, AbstractProjectMoveTargetHandler.class);
		ItemCopyStatus status = new ItemCopyStatus();
		UUID current = store.itemExists(handle) ? store.fetchItem(handle, null).getStateId() : null;
		IItem saved = null;
		for (int i = 0; i < states.size(); i++) {
			boolean isCurrent = i == states.size() - 1;
			ByteArrayOutputStream additional = new ByteArrayOutputStream();
			source.sendAdditionalContentToTarget(states.get(i), isCurrent, null, areas, additional);
			IItem state = states.get(i);
			for (AbstractProjectMoveTargetHandler target : targets) {
				state = target.preSaveItemInTarget(state, isCurrent, additional.size() == 0 ? null : new ByteArrayInputStream(additional.toByteArray()), new boolean[] { true }, status);
			}
			IItem update = fUpdates.remove(handle.getItemId());
			ItemType.Item copy = ItemType.of(update != null ? update : state).copy();
			for (Map.Entry<String, Object> property : copy.fProperties.entrySet()) {
				if (property.getValue() instanceof IContent) {
					property.setValue(copyContent((IContent) property.getValue(), store));
				}
			}
			copy.fStateId = current;
			saved = store.saveItem((IItem) copy.proxy());
			current = saved.getStateId();
		}
		Map<String, Object> item = describe(handle);
		item.put("states", Integer.valueOf(states.size())); //$NON-NLS-1$
		copied.add(item);
		return saved;
	}

	private static IContent copyContent(IContent content, Repository store) throws TeamRepositoryException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Server.current().getService(IContentService.class).retrieveContent(content, bytes);
		return store.storeContent3(content.getContentType(), content.getCharacterEncoding(), LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(bytes.toByteArray()), bytes.size(), null, null);
	}

	private static String text(Repository store, IContent content) throws TeamRepositoryException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		store.retrieveContent(content, bytes);
		return new String(bytes.toByteArray(), content.getCharacterEncoding() == null ? StandardCharsets.UTF_8 : Charset.forName(content.getCharacterEncoding()));
	}

	private static Map<String, Object> describe(IItemHandle item) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("type", item.getItemType().getName()); //$NON-NLS-1$
		result.put("itemId", item.getItemId().getUuidValue()); //$NON-NLS-1$
		return result;
	}

	private static IRepositoryItemService source() {
		return Server.current().getService(IRepositoryItemService.class);
	}

	/**
	 * Follows the item's owners (its <code>projectArea</code>, else its <code>owner</code>) until
	 * one of the areas, or an item that has neither.
	 */
	public boolean isItemAssociatedWithProjectAreas(IItemHandle item, List<IItemHandle> projectAreas) throws TeamRepositoryException {
		Set<UUID> areas = new HashSet<UUID>();
		for (IItemHandle area : projectAreas) {
			areas.add(area.getItemId());
		}
		Set<UUID> seen = new HashSet<UUID>();
		for (IItemHandle current = item; current != null && seen.add(current.getItemId());) {
			if (areas.contains(current.getItemId())) {
				return true;
			}
			ItemType.Item properties;
			try {
				properties = ItemType.of(source().fetchItem(current, null));
			} catch (ItemNotFoundException e) {
				return false;
			}
			Object next = properties.get("projectArea"); //$NON-NLS-1$
			next = next instanceof IItemHandle ? next : properties.get("owner"); //$NON-NLS-1$
			current = next instanceof IItemHandle ? (IItemHandle) next : null;
		}
		return false;
	}

	public synchronized void updateItem(IItem item) {
		fUpdates.put(item.getItemId(), item);
	}

	/** The running move's target URL for a URL under this server's URL, else null. */
	public synchronized String getTargetURL(String sourceURL) {
		String server = Server.current().getURL();
		return fTargetURL != null && sourceURL != null && sourceURL.startsWith(server) ? fTargetURL + sourceURL.substring(server.length()) : null;
	}
}
