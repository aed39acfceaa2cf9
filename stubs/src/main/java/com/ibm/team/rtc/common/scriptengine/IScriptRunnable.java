// Stand-in for the script engine's unit of work: runs with a Rhino context and the environment's scope.
package com.ibm.team.rtc.common.scriptengine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public interface IScriptRunnable<T, E extends Throwable> {

	T run(Context cx, Scriptable scope) throws E;
}
