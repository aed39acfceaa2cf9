// Stand-in for the team platform's logger lookup: commons-logging loggers.
package com.ibm.team.repository.common;

import org.apache.commons.logging.Log;

public final class LogFactory {

	private LogFactory() {
	}

	public static Log getLog(String name) {
		return org.apache.commons.logging.LogFactory.getLog(name);
	}
}
