// Stand-in for the work item component's iteration helpers: iterations by path, the iterations and deliverables of releases.
package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.query.BaseDeliverableQueryModel.DeliverableQueryModel;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public final class IterationsHelper {

	private static final ItemProfile<IDevelopmentLine> DEVELOPMENT_LINE = ItemProfile.createProfile(IDevelopmentLine.ITEM_TYPE, "id", "iterations"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final ItemProfile<IIteration> ITERATION = ItemProfile.createProfile(IIteration.ITEM_TYPE, "id", "name", "parent", "children"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final ItemProfile<IDeliverable> DELIVERABLE = ItemProfile.createProfile(IDeliverable.ITEM_TYPE, "projectArea", "iteration"); //$NON-NLS-1$ //$NON-NLS-2$

	private IterationsHelper() {
	}

	/**
	 * The iteration of a path: the id of a timeline of the project area, then the ids (or names)
	 * of the iterations down to it, separated by '/' (main/release1/sprint2); null when the path
	 * names none.
	 */
	public static IIteration resolveIterationFromPath(IProjectAreaHandle projectArea, String path, IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> segments = new ArrayList<String>();
		for (String segment : path == null ? new String[0] : path.split("/")) { //$NON-NLS-1$
			if (!segment.isEmpty()) {
				segments.add(segment);
			}
		}
		if (segments.size() < 2) {
			return null;
		}
		IProjectArea area = auditableCommon.resolveAuditable(projectArea, ItemProfile.PROJECT_AREA_DEFAULT, monitor);
		for (IDevelopmentLineHandle lineHandle : area.getDevelopmentLines()) {
			IDevelopmentLine line = auditableCommon.resolveAuditable(lineHandle, DEVELOPMENT_LINE, monitor);
			if (segments.get(0).equals(line.getId())) {
				IIterationHandle[] candidates = line.getIterations();
				IIteration found = null;
				for (String segment : segments.subList(1, segments.size())) {
					found = null;
					for (IIterationHandle candidate : candidates) {
						IIteration iteration = auditableCommon.resolveAuditable(candidate, ITERATION, monitor);
						if (segment.equals(iteration.getId()) || segment.equals(iteration.getName())) {
							found = iteration;
						}
					}
					if (found == null) {
						return null;
					}
					candidates = found.getChildren();
				}
				return found;
			}
		}
		return null;
	}

	/** The iterations of the deliverables, each with the iterations below it. */
	public static IIterationHandle[] findIterationsForDeliverables(IProjectAreaHandle projectArea, List<IDeliverableHandle> deliverables, IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableCommon auditableCommon = workItemCommon.getAuditableCommon();
		List<IIterationHandle> result = new ArrayList<IIterationHandle>();
		for (IDeliverableHandle handle : deliverables) {
			IIterationHandle iteration = auditableCommon.resolveAuditable(handle, DELIVERABLE, monitor).getIteration();
			if (iteration != null) {
				addWithChildren(iteration, auditableCommon, result, monitor);
			}
		}
		return result.toArray(new IIterationHandle[result.size()]);
	}

	private static void addWithChildren(IIterationHandle iteration, IAuditableCommon auditableCommon, List<IIterationHandle> result, IProgressMonitor monitor) throws TeamRepositoryException {
		result.add(iteration);
		for (IIterationHandle child : auditableCommon.resolveAuditable(iteration, ITERATION, monitor).getChildren()) {
			addWithChildren(child, auditableCommon, result, monitor);
		}
	}

	/**
	 * The deliverable of the project area that the iteration delivers, else that of the nearest
	 * iteration above it; null when there is none.
	 */
	public static IDeliverable resolveDeliverableFromIteration(IProjectAreaHandle projectArea, IIterationHandle iteration, IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableCommon auditableCommon = workItemCommon.getAuditableCommon();
		IItemQuery query = IItemQuery.FACTORY.newInstance(DeliverableQueryModel.ROOT);
		query.filter(DeliverableQueryModel.ROOT.iteration()._eq(query.newItemHandleArg()));
		for (IIterationHandle current = iteration; current != null; current = auditableCommon.resolveAuditable(current, ITERATION, monitor).getParent()) {
			for (IDeliverableHandle handle : auditableCommon.<IDeliverableHandle> getItemQueryIterator(query, new Object[] { current }, null, monitor).toList(monitor)) {
				IDeliverable deliverable = auditableCommon.resolveAuditable(handle, DELIVERABLE, monitor);
				if (deliverable.getProjectArea().sameItemId(projectArea)) {
					return deliverable;
				}
			}
		}
		return null;
	}
}
