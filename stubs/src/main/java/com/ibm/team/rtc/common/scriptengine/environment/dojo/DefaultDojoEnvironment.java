// Stand-in for the script engine's default dojo environment: the features it is made of.
package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import com.ibm.team.rtc.common.scriptengine.environment.AbstractScriptFeature;

import java.util.ArrayList;
import java.util.List;

public final class DefaultDojoEnvironment {

	private DefaultDojoEnvironment() {
	}

	/**
	 * The features of the environment. The stand-in loads no script sources: the script classes
	 * the plug-in asks for are given by their Java twins (see {@link ProgressScripts}).
	 */
	public static List<AbstractScriptFeature> createFeatures() {
		return new ArrayList<AbstractScriptFeature>();
	}
}
