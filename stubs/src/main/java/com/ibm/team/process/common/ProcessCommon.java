// Stand-in for the process component's shared helpers: the property names of process items.
package com.ibm.team.process.common;

import java.lang.reflect.Method;

public final class ProcessCommon {

	private ProcessCommon() {
	}

	/**
	 * The name of the property of the process item interface for the given id: the id itself when
	 * the interface reads a property of that name (getId, isId or id()), else null.
	 */
	public static String getPropertyName(Class<?> itemInterface, String id) {
		String capitalized = Character.toUpperCase(id.charAt(0)) + id.substring(1);
		for (Method method : itemInterface.getMethods()) {
			String name = method.getName();
			if (method.getParameterCount() == 0 && (name.equals("get" + capitalized) || name.equals("is" + capitalized) || name.equals(id))) { //$NON-NLS-1$ //$NON-NLS-2$
				return id;
			}
		}
		return null;
	}
}
