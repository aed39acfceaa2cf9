// Stand-in for the script engine's environment made of features: a Rhino scope in which the features' scripts ran.
package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class FeatureScriptEnvironment implements IScriptEnvironment {

	private final List<AbstractScriptFeature> fFeatures;
	private Scriptable fScope;

	public FeatureScriptEnvironment(List<AbstractScriptFeature> features) {
		fFeatures = features;
	}

	public <T, E extends Throwable> T execute(IScriptRunnable<T, E> runnable) throws E {
		Context cx = Context.enter();
		try {
			return runnable.run(cx, scope(cx));
		} finally {
			Context.exit();
		}
	}

	/** The standard objects, with the features' scripts run in them, made on first use. */
	private synchronized Scriptable scope(Context cx) {
		if (fScope == null) {
			fScope = cx.initStandardObjects();
			for (AbstractScriptFeature feature : fFeatures) {
				cx.evaluateString(fScope, feature.getSource(), feature.getSourceName(), 1, null);
			}
		}
		return fScope;
	}
}
