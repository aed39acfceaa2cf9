// Stand-in for the team platform's repository: item states and stored contents, in memory.
package standin;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.ItemType.Item;

public final class Repository implements IRepositoryItemService, IContentService {

	/** The states of each item, the oldest first. */
	private final Map<UUID, List<Item>> fStates = new LinkedHashMap<UUID, List<Item>>();
	private final Map<UUID, byte[]> fContents = new HashMap<UUID, byte[]>();
	/** The handles of the deleted items and when they were deleted, the oldest first. */
	private final List<Object[]> fDeletions = new ArrayList<Object[]>();

	/**
	 * The profile is ignored and the latest state always comes back with every property, unlike
	 * the platform's item service, which fetches only the properties that the item profile names.
	 */
	public synchronized IItem fetchItem(IItemHandle handle, String[] profile) throws TeamRepositoryException {
		List<Item> states = states(handle);
		return (IItem) states.get(states.size() - 1).copy().proxy();
	}

	public IItem[] fetchItems(IItemHandle[] handles, String[] profile) throws TeamRepositoryException {
		IItem[] items = new IItem[handles.length];
		for (int i = 0; i < handles.length; i++) {
			items[i] = fetchItem(handles[i], profile);
		}
		return items;
	}

	public synchronized IAuditable fetchState(IAuditableHandle handle, String[] profile) throws TeamRepositoryException {
		for (Item state : states(handle)) {
			if (state.fStateId.equals(handle.getStateId())) {
				return (IAuditable) state.copy().proxy();
			}
		}
		throw new ItemNotFoundException("No state " + handle.getStateId() + " of " + handle.getItemId()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public synchronized IAuditableHandle[] fetchAllStates(IAuditableHandle handle) throws TeamRepositoryException {
		List<Item> states = states(handle);
		IAuditableHandle[] handles = new IAuditableHandle[states.size()];
		for (int i = 0; i < handles.length; i++) {
			handles[i] = (IAuditableHandle) handle.getItemType().createItemHandle(handle.getItemId(), states.get(handles.length - 1 - i).fStateId);
		}
		return handles;
	}

	/** The states of the item, if it is of the handle's type or one of its subtypes. */
	private List<Item> states(IItemHandle handle) throws ItemNotFoundException {
		List<Item> states = fStates.get(handle.getItemId());
		if (states == null || !((ItemType) handle.getItemType()).getItemInterface().isAssignableFrom(states.get(0).fType.getItemInterface())) {
			throw new ItemNotFoundException("No item " + handle.getItemId()); //$NON-NLS-1$
		}
		return states;
	}

	public IItem saveItem(IItem item) throws TeamRepositoryException {
		IItem saved;
		synchronized (this) {
			IContributor user = Server.isRunning() ? contributor(Server.requestUser()) : null;
			Item source = ItemType.of(item);
			List<Item> states = fStates.computeIfAbsent(source.fItemId, id -> new ArrayList<Item>());
			UUID current = states.isEmpty() ? null : states.get(states.size() - 1).fStateId;
			if (current != null && !current.equals(source.fStateId)) {
				throw new StaleDataException("The item " + source.fItemId + " was saved by someone else"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Item state = source.copy();
			state.fStateId = UUID.generate();
			state.set("modified", new Timestamp(System.currentTimeMillis())); //$NON-NLS-1$
			state.set("modifiedBy", user == null ? null : user.getItemHandle()); //$NON-NLS-1$
			states.add(state);
			saved = (IItem) state.copy().proxy();
		}
		return saved;
	}

	public synchronized void deleteItem(IItemHandle handle) throws TeamRepositoryException {
		List<Item> states = states(handle);
		fStates.remove(handle.getItemId());
		fDeletions.add(new Object[] { states.get(0).fType.createItemHandle(handle.getItemId(), null), Long.valueOf(System.currentTimeMillis()) });
	}

	public synchronized IItemQueryResult fetchDeletedItems(IItemType type, Timestamp deletedAfter, Timestamp deletedBefore) {
		List<IItemHandle> handles = new ArrayList<IItemHandle>();
		for (Object[] deletion : fDeletions) {
			IItemHandle handle = (IItemHandle) deletion[0];
			long time = ((Long) deletion[1]).longValue();
			if (handle.getItemType() == type && (deletedAfter == null || time > deletedAfter.getTime()) && (deletedBefore == null || time <= deletedBefore.getTime())) {
				handles.add(handle);
			}
		}
		return QueryService.result(handles);
	}

	public IItem saveItemInTxn(IItem item) throws TeamRepositoryException {
		return saveItem(item);
	}

	public synchronized boolean itemExists(IItemHandle handle) {
		return fStates.containsKey(handle.getItemId());
	}

	/** The current states of all items of the type, in the order they were first saved. */
	public synchronized List<IItem> items(IItemType type) {
		List<IItem> result = new ArrayList<IItem>();
		for (List<Item> states : fStates.values()) {
			Item current = states.get(states.size() - 1);
			if (current.fType == type) {
				result.add((IItem) current.copy().proxy());
			}
		}
		return result;
	}

	/** The current states of all items, in the order they were first saved. */
	public synchronized List<IItem> allItems() {
		List<IItem> result = new ArrayList<IItem>();
		for (List<Item> states : fStates.values()) {
			result.add((IItem) states.get(states.size() - 1).copy().proxy());
		}
		return result;
	}

	/** The contributor with the user id, or null. */
	public IContributor contributor(String userId) {
		for (IItem item : items(IContributor.ITEM_TYPE)) {
			if (((IContributor) item).getUserId().equals(userId)) {
				return (IContributor) item;
			}
		}
		return null;
	}

	/**
	 * The line delimiter, length, predecessor and hash code are ignored and the bytes are stored
	 * exactly as read, unlike the platform's content service, which converts the line delimiters
	 * of text content as the LineDelimiter argument asks.
	 */
	public IContent storeContent3(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream in, long length, UUID predecessor, HashCode hashCode) throws TeamRepositoryException {
		try {
			Content content = new Content(UUID.generate(), contentType, characterEncoding);
			byte[] bytes = in.readAllBytes();
			synchronized (this) {
				fContents.put(content.fContentId, bytes);
			}
			return content;
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public IContent storeText(String contentType, String text, UUID predecessor) throws TeamRepositoryException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		return storeContent3(contentType, "UTF-8", LineDelimiter.LINE_DELIMITER_PLATFORM, new ByteArrayInputStream(bytes), bytes.length, predecessor, null); //$NON-NLS-1$
	}

	public void retrieveContent(IContent content, OutputStream out) throws TeamRepositoryException {
		byte[] bytes;
		synchronized (this) {
			bytes = fContents.get(content.getContentId());
		}
		if (bytes == null) {
			throw new ItemNotFoundException("No content " + content.getContentId()); //$NON-NLS-1$
		}
		try {
			out.write(bytes);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	private static final class Content implements IContent {

		final UUID fContentId;
		final String fContentType;
		final String fCharacterEncoding;

		Content(UUID contentId, String contentType, String characterEncoding) {
			fContentId = contentId;
			fContentType = contentType;
			fCharacterEncoding = characterEncoding;
		}

		public UUID getContentId() {
			return fContentId;
		}

		public String getContentType() {
			return fContentType;
		}

		public String getCharacterEncoding() {
			return fCharacterEncoding;
		}
	}
}
