// Stand-in for the work item component's typed string identifier (of a state, literal, attribute, type...).
package com.ibm.team.workitem.common.model;

public final class Identifier<T> {

	private final String fIdentifier;

	private Identifier(String identifier) {
		fIdentifier = identifier;
	}

	public static <T> Identifier<T> create(Class<T> type, String identifier) {
		return new Identifier<T>(identifier);
	}

	public String getStringIdentifier() {
		return fIdentifier;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Identifier && ((Identifier<?>) other).fIdentifier.equals(fIdentifier);
	}

	@Override
	public int hashCode() {
		return fIdentifier.hashCode();
	}

	@Override
	public String toString() {
		return fIdentifier;
	}
}
