package com.ibm.team.apt.internal.common.util;

/**
 * How estimates are written.
 */
public enum EstimateOutputFormat {

	/** In the largest units that fit, e.g. days and hours. */
	Mixed
}
