/*
 * Calls a method of a Rhino script object with Java arguments. callMethod turns each argument into
 * a script value through toScript, which recurses into Object arrays so that nested arrays become
 * nested script arrays, and then invokes the method by name in the caller's context.
 */
package com.ibm.team.apt.internal.common;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Helpers for calling scripts.
 */
public class JSUtils
{
	private JSUtils()
	{
	}

	/**
	 * Calls the method of the script object with the arguments made script values: a Java array
	 * becomes a script array of its elements, anything else is wrapped as Rhino wraps Java
	 * values. Runs in the given context, inside the environment.
	 */
	public static Object callMethod(IScriptEnvironment environment, Context cx, Scriptable object, String methodName, Object[] args)
	{
		// The object's top-level scope serves both to wrap Java values and to create the new
		// script arrays.
		Scriptable scope = ScriptableObject.getTopLevelScope(object);
		Object[] scriptArgs = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			scriptArgs[i] = toScript(cx, scope, args[i]);
		}
		return ScriptableObject.callMethod(cx, object, methodName, scriptArgs);
	}

	private static Object toScript(Context cx, Scriptable scope, Object value)
	{
		// Only reference arrays take this path; a primitive array such as int[] is not an Object[]
		// and is wrapped whole by javaToJS. For example {{1, 2}, "a"} becomes a script array
		// holding a two-element script array and a string.
		if (value instanceof Object[]) {
			Object[] elements = (Object[]) value;
			Object[] scriptElements = new Object[elements.length];
			for (int i = 0; i < elements.length; i++) {
				scriptElements[i] = toScript(cx, scope, elements[i]);
			}
			return cx.newArray(scope, scriptElements);
		}
		return Context.javaToJS(value, scope);
	}
}
