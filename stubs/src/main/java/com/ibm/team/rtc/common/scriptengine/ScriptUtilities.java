// Stand-in for the script engine's utilities: instances of script classes, by class name.
package com.ibm.team.rtc.common.scriptengine;

import com.ibm.team.rtc.common.scriptengine.environment.dojo.ProgressScripts;

import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.ScriptableObject;

public final class ScriptUtilities {

	private ScriptUtilities() {
	}

	/**
	 * A new instance of the script class with the constructor arguments, as the type. The
	 * stand-in runs no scripts: the classes are the Java twins of the scripts.
	 */
	public static <T> T newInstance(IScriptEnvironment environment, Class<T> type, String className, Object[] args) {
		Object instance = ProgressScripts.newInstance(className, args == null ? new Object[0] : args);
		if (instance == null) {
			throw new EvaluatorException("No script class " + className); //$NON-NLS-1$
		}
		if (instance instanceof ScriptableObject) {
			// A script object lives in the environment's scope.
			environment.execute((IScriptRunnable<Void, RuntimeException>) (cx, scope) -> {
				((ScriptableObject) instance).setParentScope(scope);
				return null;
			});
		}
		return type.cast(instance);
	}
}
