/*
 * Holds planning link constants; the private constructor keeps the class from being instantiated.
 */
package com.ibm.team.apt.api.common;

/**
 * Constants of the planning links.
 */
public final class PLEConstants {

	/** The ids of the link types whose source is a plan. */
	public static final String[] PLE_PLAN_LINK_TYPES = { "com.ibm.team.apt.linktype.requirements" }; //$NON-NLS-1$

	private PLEConstants() {
	}
}
