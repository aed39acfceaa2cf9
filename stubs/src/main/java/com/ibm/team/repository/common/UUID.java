// Stand-in for the team platform's item and state ids: '_' and 22 characters of URL-safe base64 of 16 random bytes.
package com.ibm.team.repository.common;

import java.security.SecureRandom;
import java.util.Base64;

public final class UUID {

	private static final SecureRandom fgRandom = new SecureRandom();

	private final String fValue;

	private UUID(String value) {
		fValue = value;
	}

	public static UUID generate() {
		byte[] bytes = new byte[16];
		fgRandom.nextBytes(bytes);
		return new UUID('_' + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
	}

	/**
	 * Throws IllegalArgumentException for a value that is not an id.
	 */
	public static UUID valueOf(String value) {
		if (value == null || value.length() != 23 || value.charAt(0) != '_' || !value.substring(1).matches("[A-Za-z0-9_-]+")) { //$NON-NLS-1$
			throw new IllegalArgumentException("Not a UUID: " + value); //$NON-NLS-1$
		}
		return new UUID(value);
	}

	public String getUuidValue() {
		return fValue;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof UUID && ((UUID) other).fValue.equals(fValue);
	}

	@Override
	public int hashCode() {
		return fValue.hashCode();
	}

	@Override
	public String toString() {
		return fValue;
	}
}
