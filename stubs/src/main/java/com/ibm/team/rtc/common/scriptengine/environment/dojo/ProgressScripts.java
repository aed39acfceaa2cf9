// Stand-in for the planning web client's progress scripts that the dojo environment loads: their Java twins, by script class name.
package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import com.ibm.team.apt.internal.service.tools.ProgressInformationJ;

import java.util.Collection;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Wrapper;

public final class ProgressScripts {

	private static final String PACKAGE = "com.ibm.team.apt.shared.client.internal.progress."; //$NON-NLS-1$

	private ProgressScripts() {
	}

	/** A new instance of the script class, or null when the scripts define no such class. */
	public static Object newInstance(String className, Object[] args) {
		switch (className) {
		case PACKAGE + "NewProgressComputer": //$NON-NLS-1$
			return new ProgressComputerScript(unwrap(args[0]), unwrap(args[1]));
		case PACKAGE + "ProgressInformation": //$NON-NLS-1$
			// Without arguments the real time is unknown (-1).
			return args.length < 2 ? new ProgressInformationJ(-1, -1) : new ProgressInformationJ(((Number) unwrap(args[0])).longValue(), ((Number) unwrap(args[1])).longValue());
		case PACKAGE + "ProgressLabelProvider2": //$NON-NLS-1$
			return new ProgressLabelProviderScript(args.length == 0 ? null : unwrap(args[0]));
		default:
			return null;
		}
	}

	/** The Java object a script value wraps, else the value. */
	static Object unwrap(Object value) {
		return value instanceof Wrapper ? ((Wrapper) value).unwrap() : value;
	}

	/** The elements of a script or Java array or collection, unwrapped. */
	static Object[] elements(Object value) {
		Object array = unwrap(value);
		Object[] elements = array instanceof NativeArray ? ((NativeArray) array).toArray() : array instanceof Collection ? ((Collection<?>) array).toArray() : (Object[]) array;
		for (int i = 0; i < elements.length; i++) {
			elements[i] = unwrap(elements[i]);
		}
		return elements;
	}
}
