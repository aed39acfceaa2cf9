// Stand-in for the team platform's item types: one generic proxy over a property map makes every item and handle.
package standin;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ItemType extends com.ibm.team.repository.common.model.ItemType {

	private static final Map<String, ItemType> fgRegistry = new ConcurrentHashMap<String, ItemType>();

	private final String fName;
	private final String fNamespaceURI;
	private final Class<?> fItemInterface;
	private final Class<?> fHandleInterface;

	private ItemType(String name, String namespaceURI, Class<?> itemInterface, Class<?> handleInterface) {
		fName = name;
		fNamespaceURI = namespaceURI;
		fItemInterface = itemInterface;
		fHandleInterface = handleInterface;
	}

	/** Makes and registers the type whose items implement the item interface. */
	public static IItemType create(String name, String namespaceURI, Class<?> itemInterface, Class<?> handleInterface) {
		ItemType type = new ItemType(name, namespaceURI, itemInterface, handleInterface);
		fgRegistry.put(namespaceURI + '.' + name, type);
		return type;
	}

	/** The item type of an item interface, by the interface's name. */
	public static IItemType forInterface(String interfaceName) {
		try {
			return (IItemType) Class.forName(interfaceName).getField("ITEM_TYPE").get(null); //$NON-NLS-1$
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No item type " + interfaceName, e); //$NON-NLS-1$
		}
	}

	public static IItemType find(String name, String namespaceURI) {
		return fgRegistry.get(namespaceURI + '.' + name);
	}

	public String getName() {
		return fName;
	}

	/** Work items are named by their number, wiki pages by their wiki id. */
	public String idPropertyName() {
		return fName.equals("WorkItem") ? "id" : fName.equals("WikiPage") ? "wikiID" : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public String getNamespaceURI() {
		return fNamespaceURI;
	}

	public Class<?> getItemInterface() {
		return fItemInterface;
	}

	public QueryModel getQueryModel() {
		return new QueryModel(this);
	}

	/** A new item, with a new item id and no state yet. */
	public IItem createItem() {
		Item item = new Item(this, false, UUID.generate(), null, new HashMap<String, Object>());
		item.fWorkingCopy = true;
		return (IItem) item.proxy();
	}

	public IItemHandle createItemHandle(UUID itemId, UUID stateId) {
		return (IItemHandle) new Item(this, true, itemId, stateId, new HashMap<String, Object>()).proxy();
	}

	@Override
	public String toString() {
		return fNamespaceURI + '.' + fName;
	}

	/**
	 * The state behind an item or handle proxy.
	 */
	public static Item of(Object proxy) {
		return (Item) Proxy.getInvocationHandler(proxy);
	}

	/**
	 * One item, state of an item or handle. Getters (getX, isX, x()) read property x, setters
	 * (setX) write it, addX and removeX change list property xs; default methods of the interface
	 * run as written.
	 */
	public static final class Item implements InvocationHandler {

		final ItemType fType;
		final boolean fHandle;
		final UUID fItemId;
		UUID fStateId;
		final Map<String, Object> fProperties;
		/** A new item or a working copy, which a save may store. */
		boolean fWorkingCopy;

		Item(ItemType type, boolean handle, UUID itemId, UUID stateId, Map<String, Object> properties) {
			fType = type;
			fHandle = handle;
			fItemId = itemId;
			fStateId = stateId;
			fProperties = properties;
		}

		Object proxy() {
			Class<?> type = fHandle ? fType.fHandleInterface : fType.fItemInterface;
			return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this);
		}

		/** A copy of this state, its lists copied too. */
		Item copy() {
			Map<String, Object> properties = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : fProperties.entrySet()) {
				Object value = entry.getValue();
				properties.put(entry.getKey(), value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
			}
			return new Item(fType, false, fItemId, fStateId, properties);
		}

		public Map<String, Object> getProperties() {
			return fProperties;
		}

		public Object get(String property) {
			return fProperties.get(property);
		}

		public void set(String property, Object value) {
			fProperties.put(property, value);
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			int count = args == null ? 0 : args.length;
			switch (name) {
			case "getItemId": //$NON-NLS-1$
				return fItemId;
			case "getStateId": //$NON-NLS-1$
				return fStateId;
			case "getItemType": //$NON-NLS-1$
				return fType;
			case "sameItemId": //$NON-NLS-1$
				return args[0] != null && fItemId.equals(((IItemHandle) args[0]).getItemId());
			case "sameStateId": //$NON-NLS-1$
				return args[0] != null && fStateId != null && fStateId.equals(((IItemHandle) args[0]).getStateId());
			case "getItemHandle": //$NON-NLS-1$
				return fType.createItemHandle(fItemId, null);
			case "getStateHandle": //$NON-NLS-1$
				return fType.createItemHandle(fItemId, fStateId);
			case "getWorkingCopy": //$NON-NLS-1$
				Item workingCopy = copy();
				workingCopy.fWorkingCopy = true;
				return workingCopy.proxy();
			case "isWorkingCopy": //$NON-NLS-1$
				return fWorkingCopy;
			case "isComplete": //$NON-NLS-1$
				return !fHandle;
			case "isNewItem": //$NON-NLS-1$
				return fStateId == null;
			case "isPropertySet": //$NON-NLS-1$
				return fProperties.containsKey(args[0]);
			case "equals": //$NON-NLS-1$
				return args[0] != null && Proxy.isProxyClass(args[0].getClass()) && Proxy.getInvocationHandler(args[0]) instanceof Item
						&& fItemId.equals(of(args[0]).fItemId);
			case "hashCode": //$NON-NLS-1$
				return fItemId.hashCode();
			case "toString": //$NON-NLS-1$
				return fType.fName + '[' + fItemId + (fStateId == null ? "" : ", " + fStateId) + ']'; //$NON-NLS-1$ //$NON-NLS-2$
			default:
			}
			if (method.isDefault()) {
				return InvocationHandler.invokeDefault(proxy, method, args);
			}
			if (count == 1 && name.startsWith("set")) { //$NON-NLS-1$
				fProperties.put(property(name, 3), args[0]);
				return null;
			}
			if (count == 1 && (name.startsWith("add") || name.startsWith("remove"))) { //$NON-NLS-1$ //$NON-NLS-2$
				List<Object> list = list(plural(property(name, name.startsWith("add") ? 3 : 6))); //$NON-NLS-1$
				return name.startsWith("add") ? list.add(args[0]) : list.remove(args[0]); //$NON-NLS-1$
			}
			if (count == 0) {
				String property = name.startsWith("get") ? property(name, 3) : name.startsWith("is") ? property(name, 2) : name; //$NON-NLS-1$ //$NON-NLS-2$
				return value(fProperties.get(property), method.getReturnType(), property);
			}
			throw new UnsupportedOperationException(fType.fName + '.' + name);
		}

		private Object value(Object value, Class<?> type, String property) {
			if (type.isArray()) {
				Collection<?> values = value == null ? new ArrayList<Object>() : value instanceof Collection ? (Collection<?>) value : null;
				if (values != null) {
					Object array = Array.newInstance(type.getComponentType(), values.size());
					int i = 0;
					for (Object element : values) {
						Array.set(array, i++, element);
					}
					return array;
				}
			}
			if (value == null && List.class.isAssignableFrom(type)) {
				return list(property);
			}
			if (value == null && type.isPrimitive()) {
				return type == boolean.class ? Boolean.FALSE : type == long.class ? (Object) Long.valueOf(0) : type == int.class ? (Object) Integer.valueOf(0) : null;
			}
			return value;
		}

		@SuppressWarnings("unchecked")
		private List<Object> list(String property) {
			return (List<Object>) fProperties.computeIfAbsent(property, p -> new ArrayList<Object>());
		}

		private static String property(String method, int prefix) {
			return Character.toLowerCase(method.charAt(prefix)) + method.substring(prefix + 1);
		}

		private static String plural(String property) {
			return property.endsWith("child") ? property + "ren" : property.endsWith("y") ? property.substring(0, property.length() - 1) + "ies" : property + 's'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}
}
