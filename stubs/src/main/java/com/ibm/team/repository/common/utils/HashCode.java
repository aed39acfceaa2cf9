// Stand-in for the team platform's hash of stored content (SHA-256 of the bytes).
package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class HashCode {

	private final String fValue;

	private HashCode(String value) {
		fValue = value;
	}

	public static HashCode createHashCode(InputStream in) throws IOException {
		try {
			return new HashCode(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(in.readAllBytes()))); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return fValue;
	}
}
