// Stand-in for the team platform's URL of an item or a service: [repository URL]item/<namespace>/<type>/<id>, itemName/<namespace>/<type>/[<scope>/]<name> or service/<interface>[?query].
package com.ibm.team.repository.common;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Location {

	private static final String ITEM = "item/"; //$NON-NLS-1$
	private static final String NAMED = "itemName/"; //$NON-NLS-1$
	private static final String SERVICE = "service/"; //$NON-NLS-1$

	/** The repository URL ending in '/', or null for a relative location. */
	private final String fRepoUri;
	private final String fPath;
	private final String fQuery;

	private Location(String repoUri, String path, String query) {
		fRepoUri = repoUri == null || repoUri.endsWith("/") ? repoUri : repoUri + '/'; //$NON-NLS-1$
		fPath = path;
		fQuery = query;
	}

	public static Location itemLocation(IItemHandle item, String repoUri) {
		IItemType type = item.getItemType();
		return new Location(repoUri, ITEM + type.getNamespaceURI() + '/' + type.getName() + '/' + item.getItemId().getUuidValue(), null);
	}

	/**
	 * The location of the item by its name (the value of the property its type names by
	 * idPropertyName, e.g. a work item's id); the item location when the type names none or the
	 * item has no name.
	 */
	public static Location namedLocation(IItem item, String repoUri) {
		return namedLocation(item, repoUri, null, null);
	}

	/** The named location within a scope (a wiki page's scope, for example; none when null). */
	public static Location namedLocation(IItem item, String repoUri, String scope, Object unused) {
		IItemType type = item.getItemType();
		String property = ((com.ibm.team.repository.common.model.ItemType) type).idPropertyName();
		Object name = property == null ? null : standin.ItemType.of(item).get(property);
		if (name == null) {
			return itemLocation(item, repoUri);
		}
		return new Location(repoUri, NAMED + type.getNamespaceURI() + '/' + type.getName() + '/' + (scope == null ? "" : encode(scope) + '/') + encode(name.toString()), null); //$NON-NLS-1$
	}

	/** The location of a service's interface, with a further path and a query (both may be null). */
	public static Location serviceLocation(String repoUri, Class<?> service, String path, String query) {
		return new Location(repoUri, SERVICE + service.getName() + (path == null ? "" : '/' + path), query); //$NON-NLS-1$
	}

	/** Reads a location from its URI; throws IllegalArgumentException for a URI that is none. */
	public static Location location(URI uri) throws TeamRepositoryException {
		String text = uri.toString();
		int query = text.indexOf('?');
		String path = query < 0 ? text : text.substring(0, query);
		int start = segment(path, ITEM);
		if (start < 0) {
			start = segment(path, NAMED);
		}
		if (start < 0) {
			start = segment(path, SERVICE);
		}
		if (start < 0) {
			throw new IllegalArgumentException("Not a location: " + uri); //$NON-NLS-1$
		}
		return new Location(start == 0 ? null : path.substring(0, start), path.substring(start), query < 0 ? null : text.substring(query + 1));
	}

	private static int segment(String path, String name) {
		if (path.startsWith(name)) {
			return 0;
		}
		int index = path.indexOf('/' + name);
		return index < 0 ? -1 : index + 1;
	}

	/** The location made absolute against the repository URL, when it is relative. */
	public static Location location(Location location, String repoUri, Object unused) {
		return location.isAbsolute() ? location : new Location(repoUri, location.fPath, location.fQuery);
	}

	public boolean isAbsolute() {
		return fRepoUri != null;
	}

	public String getRepoUri() {
		return fRepoUri;
	}

	public URI toAbsoluteUri() {
		return URI.create(fRepoUri + toRelativeUri());
	}

	public URI toRelativeUri() {
		return URI.create(fQuery == null ? fPath : fPath + '?' + fQuery);
	}

	/** Whether the location names an item by its name. */
	public boolean isNamed() {
		return fPath.startsWith(NAMED);
	}

	/** The name of the item a named location names, or null. */
	public String getNamedId() {
		return isNamed() ? decode(fPath.substring(fPath.lastIndexOf('/') + 1)) : null;
	}

	/** The type of the item this location names, or null. */
	public IItemType getItemType() {
		if (!fPath.startsWith(ITEM) && !isNamed()) {
			return null;
		}
		String[] segments = fPath.split("/"); //$NON-NLS-1$
		return IItemType.IRegistry.INSTANCE.getItemType(segments[2], segments[1]);
	}

	/** A handle of the item this item location names, or null (also for a named location). */
	public IItemHandle getItemHandle() {
		IItemType type = fPath.startsWith(ITEM) ? getItemType() : null;
		return type == null ? null : type.createItemHandle(UUID.valueOf(fPath.substring(fPath.lastIndexOf('/') + 1)), null);
	}

	/** The query's parameters, in a map the caller may change. */
	public Map<String, String[]> getQueryParms() {
		Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
		if (fQuery != null) {
			for (String pair : fQuery.split("&")) { //$NON-NLS-1$
				int equals = pair.indexOf('=');
				String name = decode(equals < 0 ? pair : pair.substring(0, equals));
				String value = equals < 0 ? "" : decode(pair.substring(equals + 1)); //$NON-NLS-1$
				String[] values = parameters.getOrDefault(name, new String[0]);
				String[] more = new String[values.length + 1];
				System.arraycopy(values, 0, more, 0, values.length);
				more[values.length] = value;
				parameters.put(name, more);
			}
		}
		return parameters;
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		return (isAbsolute() ? toAbsoluteUri() : toRelativeUri()).toString();
	}
}
