/*
 * Finds an iteration in a project area's timelines by a path of ids, and lists all iterations
 * below a given one. resolveIterationFromPath fetches complete items from the planning item store
 * one at a time: first the project area, then its timelines, then the candidates on each level of
 * the path. fetchAllChildren resolves children through IAuditableCommon with UI_PROFILE, which
 * includes the children property that its recursion reads next. Both methods are static and keep
 * no state between calls.
 */
package com.ibm.team.apt.internal.common;

import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helpers for iterations.
 */
public class Iterations
{
	/**
	 * What {@link Iterations#fetchAllChildren} includes beyond its default.
	 */
	public enum Options
	{
		/** Archived iterations and their children too. */
		INCLUDE_ARCHIVED
	}

	/**
	 * The properties of an iteration that the UI shows: names, dates, place in the timeline.
	 */
	public static final ItemProfile<IIteration> UI_PROFILE = ItemProfile.createProfile(IIteration.ITEM_TYPE, new String[] {
			"id", "name", "startDate", "endDate", "developmentLine", "parent", "children", "iterationType", "hasDeliverable", "archived" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private Iterations()
	{
	}

	/**
	 * The iteration of the path in the project area: the id of a timeline, then the ids of the
	 * iterations from its top level down, separated by '/' (a leading '/' is allowed), e.g.
	 * "main/release1/sprint1". Null when a segment matches nothing.
	 */
	public static IIteration resolveIterationFromPath(IProjectAreaHandle projectAreaHandle, String path, IPlanningItemStore store, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		if (path == null) {
			return null;
		}
		// Only one leading '/' is removed, and split drops trailing empty segments, so
		// "/main/release1/" gives ["main", "release1"] while "//main" gives ["", "main"], whose
		// empty first segment matches no timeline.
		String[] segments = (path.startsWith("/") ? path.substring(1) : path).split("/"); //$NON-NLS-1$ //$NON-NLS-2$
		// A path of a timeline id alone gives null, because result is only ever set by the
		// iteration loop below; e.g. "main" or "main/" ends here.
		if (segments.length < 2) {
			return null;
		}
		IProjectArea projectArea = (IProjectArea) store.fetchCompleteItem(projectAreaHandle, monitor);
		IIterationHandle[] candidates = null;
		// The first timeline whose id equals the first segment supplies the top-level candidates;
		// when none matches, candidates stays null, the loop below never runs and the result is
		// null.
		for (IDevelopmentLineHandle handle : projectArea.getDevelopmentLines()) {
			IDevelopmentLine line = (IDevelopmentLine) store.fetchCompleteItem(handle, monitor);
			if (segments[0].equals(line.getId())) {
				candidates = line.getIterations();
				break;
			}
		}
		IIteration result = null;
		for (int i = 1; i < segments.length && candidates != null; i++) {
			// Reset on each level so that a segment that matches nothing yields null rather than
			// the iteration found on the level above.
			result = null;
			for (IIterationHandle handle : candidates) {
				IIteration iteration = (IIteration) store.fetchCompleteItem(handle, monitor);
				if (segments[i].equals(iteration.getId())) {
					result = iteration;
					break;
				}
			}
			// The children of the match become the candidates for the next segment; after a miss,
			// the null candidates end the loop.
			candidates = result != null ? result.getChildren() : null;
		}
		return result;
	}

	/**
	 * All iterations below the iteration, depth first, parents before their children; archived
	 * ones (and what is below them) only with {@link Options#INCLUDE_ARCHIVED}.
	 */
	public static List<IIteration> fetchAllChildren(IIteration iteration, IAuditableCommon auditableCommon, EnumSet<Options> options, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		List<IIteration> result = new ArrayList<IIteration>();
		// Pre-order recursion: a child is added before everything below it, and an archived child
		// that is skipped takes its whole subtree with it.
		for (IIterationHandle handle : iteration.getChildren()) {
			IIteration child = auditableCommon.resolveAuditable(handle, UI_PROFILE, monitor);
			if (!child.isArchived() || options.contains(Options.INCLUDE_ARCHIVED)) {
				result.add(child);
				result.addAll(fetchAllChildren(child, auditableCommon, options, monitor));
			}
		}
		return result;
	}
}
