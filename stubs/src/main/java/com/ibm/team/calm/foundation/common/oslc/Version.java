// Stand-in for the CALM foundation's version of the OSLC specification that a request follows.
package com.ibm.team.calm.foundation.common.oslc;

public enum Version {

	OSLC_1_0, OSLC_2_0;

	/** The version that the value of the OSLC-Core-Version header names; 1.0 without it. */
	public static Version fromHeader(String value) {
		return "2.0".equals(value == null ? null : value.trim()) ? OSLC_2_0 : OSLC_1_0; //$NON-NLS-1$
	}
}
