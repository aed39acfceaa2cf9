// Stand-in for the script engine's feature: a script, by its source name and source.
package com.ibm.team.rtc.common.scriptengine.environment;

public abstract class AbstractScriptFeature {

	public abstract String getSourceName();

	public abstract String getSource();
}
