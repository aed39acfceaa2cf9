/*
 * Immutable value that create(String) parses from a path string and the other factories build from
 * a contributor, a project area or a list of process areas; getScope and toString put the parts
 * back together. A user scope value is stored bare and an area scope value with a leading '/', so
 * getScope joins the two kinds differently.
 */
package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributor;

import java.util.List;

/**
 * The path of a wiki page: its scope (the owner) and its page id, written
 * <code>&lt;scope type&gt;/&lt;scope value&gt;/&lt;page id&gt;</code>. A contributor's scope
 * value is the user id (<code>user/bob/todo</code>); a process area's is the path of names from
 * the project area, each after a '/' (<code>projectarea/Sample Project/home</code>,
 * <code>teamarea/Sample Project/Team Alpha/notes</code>). The scope is the path without the page
 * id.
 */
public final class WikiPath {

	private static final String USER = "user"; //$NON-NLS-1$
	private static final String PROJECT_AREA = "projectarea"; //$NON-NLS-1$
	private static final String TEAM_AREA = "teamarea"; //$NON-NLS-1$
	private static final char SEPARATOR = '/';

	private final String fScopeType;
	private final String fScopeValue;
	private final String fPageId;

	private WikiPath(String scopeType, String scopeValue, String pageId) {
		fScopeType = scopeType;
		fScopeValue = scopeValue;
		fPageId = pageId;
	}

	/**
	 * Reads a path. A path that does not start with a known scope type has none; a path of a
	 * scope alone has no page id.
	 */
	public static WikiPath create(String path) {
		// A path with no '/' or with an unknown type yields a path whose parts are all null; its
		// getScope is null and its toString is "null".
		int first = path == null ? -1 : path.indexOf(SEPARATOR);
		String type = first < 0 ? null : path.substring(0, first);
		if (!USER.equals(type) && !PROJECT_AREA.equals(type) && !TEAM_AREA.equals(type)) {
			return new WikiPath(null, null, null);
		}
		String rest = path.substring(first + 1);
		// Only the last '/' splits off the page id, so area names keep the slashes between them:
		// "teamarea/P/T/notes" gives value "P/T" and id "notes", while "user/bob" and "user/bob/"
		// both give value "bob" and no id.
		int last = rest.lastIndexOf(SEPARATOR);
		String value = last < 0 ? rest : rest.substring(0, last);
		String pageId = last < 0 || last == rest.length() - 1 ? null : rest.substring(last + 1);
		// Area values get their leading '/' back, so "projectarea/P/home" has the same parts as
		// create on a project area named P with page id "home".
		return new WikiPath(type, USER.equals(type) ? value : SEPARATOR + value, pageId);
	}

	public static WikiPath create(IContributor contributor, String pageId) {
		return new WikiPath(USER, contributor.getUserId(), pageId);
	}

	public static WikiPath create(IProjectArea projectArea, String pageId) {
		return new WikiPath(PROJECT_AREA, SEPARATOR + projectArea.getName(), pageId);
	}

	/**
	 * The path of a page of the last area of the list, which goes from the project area down
	 * through the team areas.
	 */
	public static WikiPath create(List<IProcessArea> areas, String pageId) {
		StringBuilder value = new StringBuilder();
		for (IProcessArea area : areas) {
			value.append(SEPARATOR).append(area.getName());
		}
		// One area means the project area alone, and more mean a team area; an empty list gives
		// type teamarea with an empty value.
		return new WikiPath(areas.size() == 1 ? PROJECT_AREA : TEAM_AREA, value.toString(), pageId);
	}

	/** <code>user</code>, <code>projectarea</code>, <code>teamarea</code>, or null. */
	public String getScopeType() {
		return fScopeType;
	}

	/** The user id, or the area names each after a '/'. */
	public String getScopeValue() {
		return fScopeValue;
	}

	/** The scope type and value: the path without the page id. */
	public String getScope() {
		return fScopeType == null ? null : isUserPath() ? fScopeType + SEPARATOR + fScopeValue : fScopeType + fScopeValue;
	}

	public String getPageId() {
		return fPageId;
	}

	public boolean isUserPath() {
		return USER.equals(fScopeType);
	}

	public boolean isProjectAreaPath() {
		return PROJECT_AREA.equals(fScopeType);
	}

	public boolean isTeamAreaPath() {
		return TEAM_AREA.equals(fScopeType);
	}

	@Override
	public String toString() {
		return fPageId == null ? String.valueOf(getScope()) : getScope() + SEPARATOR + fPageId;
	}
}
