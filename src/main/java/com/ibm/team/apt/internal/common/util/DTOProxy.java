/*
 * Backs every DTO interface and DTO factory with a dynamic proxy, so no class implements them.
 * create wraps an interface in a proxy whose handler is a new DTOProxy holding that DTO's own
 * property map, and invoke routes each call to that map by method name. factory builds a handler
 * that answers each create call by calling create with the method's return type. In both, equals
 * and hashCode go by identity, so two DTOs with the same properties are not equal.
 */
package com.ibm.team.apt.internal.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one implementation of the DTO interfaces and of their factories. A DTO is a proxy over a
 * property map: getX and isX read property x, setX writes it; a list getter gives a live list,
 * empty at first; an unset primitive reads as 0 or false. A factory is a proxy whose createX
 * methods make a new DTO of their return type.
 */
public final class DTOProxy implements InvocationHandler {

	private final Class<?> fType;
	/**
	 * Insertion order makes toString list properties in the order they were first set or read.
	 */
	private final Map<String, Object> fProperties = new LinkedHashMap<String, Object>();

	private DTOProxy(Class<?> type) {
		fType = type;
	}

	/** The factory of the given interface: each of its create methods makes a new DTO. */
	public static <F> F factory(Class<F> factoryInterface) {
		// A proxy also routes Object methods to its handler, so they are answered here before the
		// create check would throw on them.
		InvocationHandler handler = (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals": //$NON-NLS-1$
				return proxy == args[0];
			case "hashCode": //$NON-NLS-1$
				return System.identityHashCode(proxy);
			case "toString": //$NON-NLS-1$
				return factoryInterface.getSimpleName();
			default:
			}
			// Only a no-argument create method that returns an interface makes a DTO; for example,
			// createPlanDTO gives create(PlanDTO.class). Any other method throws.
			if (method.getName().startsWith("create") && method.getParameterCount() == 0 && method.getReturnType().isInterface()) { //$NON-NLS-1$
				return create(method.getReturnType());
			}
			throw new UnsupportedOperationException(factoryInterface.getSimpleName() + '.' + method.getName());
		};
		return factoryInterface.cast(Proxy.newProxyInstance(factoryInterface.getClassLoader(), new Class<?>[] { factoryInterface }, handler));
	}

	/** A new, empty DTO of the given interface. */
	public static <T> T create(Class<T> dtoInterface) {
		// Each call gets its own handler and so its own empty map; DTOs never share properties.
		return dtoInterface.cast(Proxy.newProxyInstance(dtoInterface.getClassLoader(), new Class<?>[] { dtoInterface }, new DTOProxy(dtoInterface)));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		// A call with no arguments passes null args, so count is 0 then.
		int count = args == null ? 0 : args.length;
		switch (name) {
		case "equals": //$NON-NLS-1$
			return count == 1 && proxy == args[0];
		case "hashCode": //$NON-NLS-1$
			return System.identityHashCode(proxy);
		case "toString": //$NON-NLS-1$
			// For example, after setId(3) on a new WorkItemInfoDTO this prints
			// WorkItemInfoDTO{id=3}.
			return fType.getSimpleName() + fProperties;
		default:
		}
		// Default methods run their own body on the proxy instead of being treated as properties.
		if (method.isDefault()) {
			return InvocationHandler.invokeDefault(proxy, method, args);
		}
		// Stores the argument, null included, and returns null, which suits a void setter. setX,
		// getX and isX share one key, so setItemId and getItemId meet at itemId.
		if (count == 1 && name.startsWith("set") && name.length() > 3) { //$NON-NLS-1$
			fProperties.put(property(name, 3), args[0]);
			return null;
		}
		if (count == 0 && name.startsWith("get") && name.length() > 3) { //$NON-NLS-1$
			return value(property(name, 3), method.getReturnType());
		}
		if (count == 0 && name.startsWith("is") && name.length() > 2) { //$NON-NLS-1$
			return value(property(name, 2), method.getReturnType());
		}
		// Anything else, such as a two-argument method or one named just get, throws with the
		// interface and method name.
		throw new UnsupportedOperationException(fType.getSimpleName() + '.' + name);
	}

	private Object value(String property, Class<?> type) {
		Object value = fProperties.get(property);
		// A missing list, or one set to null, is made and stored on first read, so items added to
		// the returned list show on the next get.
		if (value == null && List.class.isAssignableFrom(type)) {
			value = new ArrayList<Object>();
			fProperties.put(property, value);
		}
		// Returning null for a primitive return type would fail on unboxing, so the type's default
		// is taken from a new one-element array.
		if (value == null && type.isPrimitive()) {
			return Array.get(Array.newInstance(type, 1), 0);
		}
		return value;
	}

	private static String property(String method, int prefix) {
		// Lowercases only the first letter after the prefix: getResultIndex with prefix 3 gives
		// resultIndex, and isVisible with 2 gives visible.
		return Character.toLowerCase(method.charAt(prefix)) + method.substring(prefix + 1);
	}
}
