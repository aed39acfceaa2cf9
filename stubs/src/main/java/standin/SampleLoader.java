// Stand-in server's loader of the sample repository in stubs/sample/repository.json.
package standin;

import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import standin.ItemType.Item;

/**
 * Each entry of <code>items</code> is one item: <code>type</code> names its item interface,
 * <code>ref</code> is the name other entries refer to it by (<code>"@ref"</code>),
 * <code>itemId</code> optionally fixes its UUID, and every other field is a property, named as
 * the interface's getter names it. A value <code>{"file": f}</code> is the text of a file of the
 * folder, <code>{"content": f, "contentType": t}</code> the file stored as content (in a text
 * content, <code>${server}</code> stands for the server's URL),
 * <code>{"class": c, ...}</code> a value of class c with the other fields as its bean properties;
 * dates are written <code>yyyy-mm-dd</code>; a link end (a reference) is an item
 * (<code>"@ref"</code>) or a URI, or <code>{"uri": u, "comment": c}</code> with a comment.
 */
final class SampleLoader {

	private SampleLoader() {
	}

	static void load(Repository repository, File folder, String serverURL) throws Exception {
		File file = new File(folder, "repository.json"); //$NON-NLS-1$
		if (!file.exists()) {
			return;
		}
		JsonNode items = new ObjectMapper().readTree(file).get("items"); //$NON-NLS-1$
		Map<String, IItemHandle> handles = new HashMap<String, IItemHandle>();
		for (JsonNode node : items) {
			IItemType type = ItemType.forInterface(node.get("type").asText()); //$NON-NLS-1$
			UUID itemId = node.has("itemId") ? UUID.valueOf(node.get("itemId").asText()) : UUID.generate(); //$NON-NLS-1$ //$NON-NLS-2$
			handles.put(node.get("ref").asText(), type.createItemHandle(itemId, null)); //$NON-NLS-1$
		}
		for (JsonNode node : items) {
			IItemHandle handle = handles.get(node.get("ref").asText()); //$NON-NLS-1$
			ItemType type = (ItemType) handle.getItemType();
			Item item = new Item(type, false, handle.getItemId(), null, new HashMap<String, Object>());
			for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext();) {
				Map.Entry<String, JsonNode> field = fields.next();
				String name = field.getKey();
				if (!name.equals("type") && !name.equals("ref") && !name.equals("itemId")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					item.set(name, value(field.getValue(), getterType(type.getItemInterface(), name), folder, handles, repository, serverURL));
				}
			}
			repository.saveItem((IItem) item.proxy());
		}
	}

	/** The return type of the property's getter, Object when there is none. */
	static Class<?> getterType(Class<?> type, String property) {
		String capitalized = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method method : type.getMethods()) {
			String name = method.getName();
			if (method.getParameterCount() == 0 && (name.equals("get" + capitalized) || name.equals("is" + capitalized) || name.equals(property))) { //$NON-NLS-1$ //$NON-NLS-2$
				return method.getReturnType();
			}
		}
		return Object.class;
	}

	private static Object value(JsonNode node, Class<?> type, File folder, Map<String, IItemHandle> handles, Repository repository, String serverURL) throws Exception {
		if (type == IReference.class) {
			return Links.reference(value(node.has("uri") ? node.get("uri") : node, Object.class, folder, handles, repository, serverURL), node.path("comment").textValue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (node.isArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonNode element : node) {
				list.add(value(element, type.isArray() ? type.getComponentType() : Object.class, folder, handles, repository, serverURL));
			}
			return list;
		}
		if (node.has("file")) { //$NON-NLS-1$
			return new String(Files.readAllBytes(new File(folder, node.get("file").asText()).toPath()), StandardCharsets.UTF_8); //$NON-NLS-1$
		}
		if (node.has("content")) { //$NON-NLS-1$
			byte[] bytes = Files.readAllBytes(new File(folder, node.get("content").asText()).toPath()); //$NON-NLS-1$
			if (node.get("contentType").asText().startsWith("text/")) { //$NON-NLS-1$ //$NON-NLS-2$
				bytes = new String(bytes, StandardCharsets.UTF_8).replace("${server}", serverURL).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
			}
			return repository.storeContent3(node.get("contentType").asText(), "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(bytes), bytes.length, null, null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (node.has("class")) { //$NON-NLS-1$
			Class<?> valueClass = Class.forName(node.get("class").asText()); //$NON-NLS-1$
			return new ObjectMapper().convertValue(((com.fasterxml.jackson.databind.node.ObjectNode) node).without("class"), valueClass); //$NON-NLS-1$
		}
		if (node.isTextual()) {
			String text = node.asText();
			if (text.startsWith("@")) { //$NON-NLS-1$
				IItemHandle handle = handles.get(text.substring(1));
				if (handle == null) {
					throw new IllegalArgumentException("The sample has no item " + text); //$NON-NLS-1$
				}
				return handle;
			}
			if (type == UUID.class) {
				return UUID.valueOf(text);
			}
			if (java.util.Date.class.isAssignableFrom(type)) {
				return Timestamp.valueOf(text.length() == 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text));
			}
			return text;
		}
		if (node.isBoolean()) {
			return node.asBoolean();
		}
		if (type == long.class || type == Long.class) {
			return node.asLong();
		}
		return node.isInt() ? (Object) node.asInt() : node.isIntegralNumber() ? (Object) node.asLong() : node.isNumber() ? (Object) node.asDouble() : null;
	}
}
