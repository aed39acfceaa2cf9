/*
 * Tests bit masks: isSet needs every bit of the flag, so isSet(6, 2) holds but isSet(6, 3) does
 * not.
 */
package com.ibm.team.apt.api.common.internal;

/**
 * Tests bit flags.
 */
public final class Flags {

	private Flags() {
	}

	/** All bits of the flag are set in the value. */
	public static boolean isSet(int value, int flag) {
		return (value & flag) == flag;
	}

	public static boolean isNotSet(int value, int flag) {
		return !isSet(value, flag);
	}
}
