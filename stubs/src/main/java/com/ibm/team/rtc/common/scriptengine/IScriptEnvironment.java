// Stand-in for the script engine's environment: a Rhino scope in which work runs.
package com.ibm.team.rtc.common.scriptengine;

public interface IScriptEnvironment {

	/** Runs the work in a context entered on this thread, with the environment's scope. */
	<T, E extends Throwable> T execute(IScriptRunnable<T, E> runnable) throws E;
}
