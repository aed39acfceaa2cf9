// Stand-in for the work item component's id of a category: its path of names, /Parent/Child/.
package com.ibm.team.workitem.common.model;

public final class CategoryId {

	private final String fPath;

	CategoryId(String path) {
		fPath = path;
	}

	public String getInternalRepresentation() {
		return fPath;
	}

	/** The id of the parent category; the root's for a top-level category, null for the root. */
	CategoryId parent() {
		int end = fPath.lastIndexOf('/', fPath.length() - 2);
		return end < 0 ? null : new CategoryId(fPath.substring(0, end + 1));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CategoryId && ((CategoryId) other).fPath.equals(fPath);
	}

	@Override
	public int hashCode() {
		return fPath.hashCode();
	}

	@Override
	public String toString() {
		return fPath;
	}
}
