/*
 * Copies planning parameters into a script object as properties. The work runs inside the
 * environment's execute, which supplies the context and scope the new object is made in.
 */
package com.ibm.team.apt.internal.common.util;

import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Helpers for passing planning configuration to scripts.
 */
public final class JSAPTUtils {

	private JSAPTUtils() {
	}

	/**
	 * A script object with a property for each parameter (key and value), made in the
	 * environment; the properties go into the given options object, or a new one when it is null.
	 */
	public static Scriptable createOptions(IScriptEnvironment environment, final IParameter[] parameters, final Scriptable options) {
		return environment.execute(new IScriptRunnable<Scriptable, RuntimeException>() {
			public Scriptable run(Context cx, Scriptable scope) {
				// A given options object is filled in place and returned; otherwise a new object
				// is made in the scope.
				Scriptable result = options != null ? options : cx.newObject(scope);
				for (IParameter parameter : parameters) {
					// A later parameter with the same key overwrites an earlier one.
					ScriptableObject.putProperty(result, parameter.getKey(), parameter.getValue());
				}
				return result;
			}
		});
	}
}
