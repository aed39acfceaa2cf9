// Stand-in for the links component: links stored as items and found by type and end point, item and URI references, the link types of plugin.xml.
package standin;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;

/**
 * The link service (register it as <code>ILinkService</code>). Links are items of
 * <code>ILink.ITEM_TYPE</code> with the properties <code>linkTypeId</code>, <code>sourceRef</code>,
 * <code>targetRef</code> and <code>archived</code>; the references of the links it finds answer
 * <code>getLink()</code>.
 * <p>
 * Link types are declared in plugin.xml:
 * <pre>
 * &lt;extension point="com.ibm.team.links.linkTypes"&gt;
 *   &lt;linkType id="..."&gt;
 *     &lt;source itemInterface="...IWorkItem" displayName="Children" icon="platform:/plugin/&lt;bundle&gt;/&lt;path&gt;"/&gt;
 *     &lt;target displayName="Requirements" calmResource="object:..." creationDialog="true" selectionDialog="true"/&gt;
 *   &lt;/linkType&gt;
 * &lt;/extension&gt;
 * </pre>
 * An end without <code>itemInterface</code> refers to URIs; a target with <code>calmResource</code>
 * makes the link type one of the CALM link types (the resource id of its targets and the pickers
 * their provider offers).
 */
public final class Links implements ILinkService, ILinkServiceLibrary {

	public static final String LINK_TYPES_POINT = "com.ibm.team.links.linkTypes"; //$NON-NLS-1$

	private final Repository fRepository;

	public Links(Repository repository) {
		fRepository = repository;
	}

	public <T> T getServiceLibrary(Class<T> library) {
		return library.cast(this);
	}

	public ILinkQueryPage findLinks(String[] linkTypeIds, boolean includeArchived, IReference[] sourceRefs, IItemType[] sourceItemTypes,
			boolean ignoreSourceComments, IReference[] targetRefs, IItemType[] targetItemTypes, boolean ignoreTargetComments) {
		List<String> types = new ArrayList<String>();
		for (String type : linkTypeIds == null ? new String[0] : linkTypeIds) {
			if (type != null && !type.isEmpty()) {
				types.add(type);
			}
		}
		Page page = new Page();
		for (ILink link : links()) {
			if ((types.isEmpty() || types.contains(link.getLinkTypeId())) && (includeArchived || !Boolean.TRUE.equals(ItemType.of(link).get("archived"))) //$NON-NLS-1$
					&& (matches(link.getSourceRef(), sourceRefs, sourceItemTypes, ignoreSourceComments) || matches(link.getTargetRef(), targetRefs, targetItemTypes, ignoreTargetComments))) {
				page.add(link);
			}
		}
		return page;
	}

	public ILinkQueryPage findLinks(IItemReference[] refs) {
		return findLinks(null, false, refs, null, true, refs, null, true);
	}

	public ILinkQueryPage findLinksBySource(IReference source) {
		return findLinks(null, false, new IReference[] { source }, null, true, null, null, true);
	}

	private static boolean matches(IReference end, IReference[] refs, IItemType[] itemTypes, boolean ignoreComments) {
		if (refs == null || end == null) {
			return false;
		}
		if (itemTypes != null && !(end.isItemReference() && List.of(itemTypes).contains(((IItemReference) end).getReferencedItem().getItemType()))) {
			return false;
		}
		for (IReference ref : refs) {
			if (ref.sameDetailsExcludingCommentAs(end) && (ignoreComments || Objects.equals(ref.getComment(), end.getComment()))) {
				return true;
			}
		}
		return false;
	}

	/** The stored links, each end answering the link. */
	private List<ILink> links() {
		List<ILink> links = new ArrayList<ILink>();
		for (IItem item : fRepository.items(ILink.ITEM_TYPE)) {
			links.add(bind((ILink) item));
		}
		return links;
	}

	private static ILink bind(ILink link) {
		ItemType.Item state = ItemType.of(link);
		state.set("sourceRef", reference(state.get("sourceRef"), null).bind(link)); //$NON-NLS-1$ //$NON-NLS-2$
		state.set("targetRef", reference(state.get("targetRef"), null).bind(link)); //$NON-NLS-1$ //$NON-NLS-2$
		return link;
	}

	public ILink createLink(String linkTypeId, IReference source, IReference target) {
		ILink link = (ILink) ILink.ITEM_TYPE.createItem();
		ItemType.of(link).set("linkTypeId", linkTypeId); //$NON-NLS-1$
		ItemType.of(link).set("sourceRef", source); //$NON-NLS-1$
		ItemType.of(link).set("targetRef", target); //$NON-NLS-1$
		return bind(link);
	}

	public void saveLinks(Collection<ILink> links) throws TeamRepositoryException {
		for (ILink link : links) {
			fRepository.saveItem(link);
		}
	}

	public void deleteLinks(Collection<ILink> links) throws TeamRepositoryException {
		for (ILink link : links) {
			if (fRepository.itemExists(link)) {
				fRepository.deleteItem(link);
			}
		}
	}

	/**
	 * A reference with the comment to a value: a reference (taken as it is), an item handle, a
	 * URI or the text of one.
	 */
	public static Reference reference(Object value, String comment) {
		if (value instanceof Reference) {
			return (Reference) value;
		}
		if (value instanceof IItemHandle) {
			return new ItemReference((IItemHandle) value, comment, null);
		}
		return new URIReference(value instanceof URI ? (URI) value : URI.create(String.valueOf(value)), comment, null);
	}

	private static final class Page extends ArrayList<ILink> implements ILinkQueryPage, ILinkCollection {

		private static final long serialVersionUID = 1L;

		/**
		 * Every match is already in this one page, so the page returns itself; the platform's link
		 * query pages can hold only part of the matches, and there this call fetches the rest.
		 */
		public ILinkCollection getAllLinksFromHereOn() {
			return this;
		}
	}

	/** One end of a link; immutable, a copy answers the link it is an end of. */
	public abstract static class Reference implements IReference {

		final String fComment;
		final ILink fLink;

		Reference(String comment, ILink link) {
			fComment = comment;
			fLink = link;
		}

		abstract Reference bind(ILink link);

		public String getComment() {
			return fComment;
		}

		public ILink getLink() {
			return fLink;
		}

		public boolean isItemReference() {
			return this instanceof IItemReference;
		}

		public boolean isURIReference() {
			return this instanceof IURIReference;
		}
	}

	static final class ItemReference extends Reference implements IItemReference {

		private final IItemHandle fItem;

		ItemReference(IItemHandle item, String comment, ILink link) {
			super(comment, link);
			fItem = item.getItemType().createItemHandle(item.getItemId(), null);
		}

		Reference bind(ILink link) {
			return new ItemReference(fItem, fComment, link);
		}

		public IItemHandle getReferencedItem() {
			return fItem;
		}

		public URI createURI() {
			return Location.itemLocation(fItem, Server.current().getURL()).toAbsoluteUri();
		}

		public boolean sameDetailsExcludingCommentAs(IReference other) {
			return other instanceof IItemReference && fItem.sameItemId(((IItemReference) other).getReferencedItem());
		}

		@Override
		public String toString() {
			return fItem.toString();
		}
	}

	static final class URIReference extends Reference implements IURIReference {

		private final URI fURI;

		URIReference(URI uri, String comment, ILink link) {
			super(comment, link);
			fURI = uri;
		}

		Reference bind(ILink link) {
			return new URIReference(fURI, fComment, link);
		}

		public URI getURI() {
			return fURI;
		}

		public URI createURI() {
			return fURI;
		}

		/** The item when the URI is the location of an item of this server, else null. */
		public Object resolve() throws TeamRepositoryException {
			String text = fURI.toString();
			if (!Server.isRunning() || !text.startsWith(Server.current().getURL())) {
				return null;
			}
			try {
				return Location.location(fURI).getItemHandle();
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		public boolean sameDetailsExcludingCommentAs(IReference other) {
			return other instanceof IURIReference && fURI.equals(((IURIReference) other).getURI());
		}

		@Override
		public String toString() {
			return fURI.toString();
		}
	}

	/** The factory of references. */
	public static final class References implements IReferenceFactory {

		public IItemReference createReferenceToItem(IItemHandle item) {
			return new ItemReference(item, null, null);
		}

		public IURIReference createReferenceFromURI(URI uri) {
			return new URIReference(uri, null, null);
		}
	}

	/** The link types of plugin.xml, read once for each running server. */
	public static final class Registry implements ILinkTypeRegistry {

		private Server fServer;
		private Map<String, ILinkType> fTypes;

		private synchronized Map<String, ILinkType> types() {
			Server server = Server.current();
			if (fServer != server) {
				fTypes = new LinkedHashMap<String, ILinkType>();
				for (Element element : server.getExtensions(LINK_TYPES_POINT)) {
					LinkType type = new LinkType(element.getAttribute("id")); //$NON-NLS-1$
					type.fSource = new EndPoint(type, Server.children(element, "source").get(0)); //$NON-NLS-1$
					type.fTarget = new EndPoint(type, Server.children(element, "target").get(0)); //$NON-NLS-1$
					fTypes.put(type.fId, type);
				}
				fServer = server;
			}
			return fTypes;
		}

		public Collection<ILinkType> allEntries() {
			return new ArrayList<ILinkType>(types().values());
		}

		public ILinkType getLinkType(String linkTypeId) {
			return types().get(linkTypeId);
		}
	}

	private static final class LinkType implements ILinkType {

		final String fId;
		EndPoint fSource;
		EndPoint fTarget;

		LinkType(String id) {
			fId = id;
		}

		public String getLinkTypeId() {
			return fId;
		}

		public IEndPointDescriptor getSourceEndPointDescriptor() {
			return fSource;
		}

		public IEndPointDescriptor getTargetEndPointDescriptor() {
			return fTarget;
		}

		@Override
		public String toString() {
			return fId;
		}
	}

	/** An end point; its declaration's other attributes describe CALM link types. */
	public static final class EndPoint implements IEndPointDescriptor {

		private final ILinkType fLinkType;
		private final Element fElement;
		private final IItemType fItemType;
		private final URL fIcon;

		EndPoint(ILinkType linkType, Element element) {
			fLinkType = linkType;
			fElement = element;
			String itemInterface = element.getAttribute("itemInterface"); //$NON-NLS-1$
			fItemType = itemInterface.isEmpty() ? null : ItemType.forInterface(itemInterface);
			fIcon = icon(element.getAttribute("icon")); //$NON-NLS-1$
		}

		/** platform:/plugin/&lt;bundle&gt;/&lt;path&gt; as the entry of the bundle, or null. */
		private static URL icon(String value) {
			String prefix = "platform:/plugin/"; //$NON-NLS-1$
			if (!value.startsWith(prefix)) {
				return null;
			}
			String rest = value.substring(prefix.length());
			Bundle bundle = Platform.getBundle(rest.substring(0, rest.indexOf('/')));
			return bundle == null ? null : bundle.getEntry(rest.substring(rest.indexOf('/')));
		}

		/** The value of an attribute of the declaration; empty when it has none. */
		public String attribute(String name) {
			return fElement.getAttribute(name);
		}

		public IItemType getReferencedItemType() {
			return fItemType;
		}

		public ILinkType getLinkType() {
			return fLinkType;
		}

		public String getDisplayName() {
			return fElement.getAttribute("displayName"); //$NON-NLS-1$
		}

		public URL getIcon() {
			return fIcon;
		}
	}
}
