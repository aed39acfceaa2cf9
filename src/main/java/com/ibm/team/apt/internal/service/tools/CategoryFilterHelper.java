/*
 * Works out which work item categories a plan owner is offered. For a team area, the work item
 * server's findCategoriesOfProcessArea does the whole job. For a project area, it first queries
 * that project's categories that have no default team area and resolves them with permission
 * checks. It then drops every category associated with a team area on the project area's default
 * development line. Any other handle type raises IllegalArgumentException. The item query is built
 * once into a static field and reused for every project area, with the area bound as its
 * parameter.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseCategoryQueryModel;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Helper for computing the list of categories that should be offered in the context of a plan owner.
 */
public class CategoryFilterHelper {
	/**
	 * Shared by all calls; it holds only a placeholder argument, and the project area is supplied
	 * per call.
	 */
	private static IItemQuery fgUnfilteredCategoriesByProjectArea;

	/**
	 * See documentation for {@link IWorkItemServer#findCategoriesOfProcessArea}
	 */
	public static List<ICategory> getFilteredCategories(IProcessAreaHandle processAreaHandle, IAuditableCommon auditableCommon, IWorkItemServer workItemServer) throws TeamRepositoryException {
		if (processAreaHandle instanceof ITeamAreaHandle) {
			/* use the APIs derived directly from the categories API for team area owners */
			return workItemServer.findCategoriesOfProcessArea(processAreaHandle, ICategory.DEFAULT_PROFILE, null);
		} else if (processAreaHandle instanceof IProjectAreaHandle) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) processAreaHandle;
			// Each associated team area's development line is compared by id against this default
			// line of the project.
			IDevelopmentLine projectAreaDevLine = auditableCommon.findDefaultDevelopmentLine(projectAreaHandle, null);
			List<ICategory> categories = unfilteredCategoriesByProjectArea(auditableCommon, projectAreaHandle);
			List<ICategory> unassociatedCategories = new ArrayList<ICategory>();
			// Caches each team area's development line, so a team area tied to many categories is
			// looked up once per call.
			ItemMap<ITeamAreaHandle, IDevelopmentLine> devLines = new ItemHashMap<ITeamAreaHandle, IDevelopmentLine>();
			for (ICategory category : categories) {
				boolean categoryIsAssociatedWithOtherTeamInProjecTimeline = false;
				List<ITeamAreaHandle> associatedTeamAreas= category.getAssociatedTeamAreas();
				for (ITeamAreaHandle teamAreaHandle : associatedTeamAreas) {
					IDevelopmentLine teamAreaDevLine = devLines.get(teamAreaHandle);
					if(teamAreaDevLine == null) {
						teamAreaDevLine = auditableCommon.getDevelopmentLine(teamAreaHandle, null);
						devLines.put(teamAreaHandle, teamAreaDevLine);
					}
					// One match is enough to drop the category. For example, a category tied to
					// teams on lines A and P, where P is the project default, is excluded. A
					// category tied only to A, or to no team at all, is kept.
					if(teamAreaDevLine.getId().equals(projectAreaDevLine.getId())) {
						categoryIsAssociatedWithOtherTeamInProjecTimeline = true;
					}
				}
				if(!categoryIsAssociatedWithOtherTeamInProjecTimeline) {
					unassociatedCategories.add(category);
				}
			}
			return unassociatedCategories;
		} else {
			throw new IllegalArgumentException("Unexpected type passed to CategoryFilterHelper.getFilteredCategories");
		}
	}
	
	/**
	 * Return all the Categories which could be used in the context of the given ProjectArea but weren't
	 * filtered by any TeamArea
	 */
	private static List<ICategory> unfilteredCategoriesByProjectArea(IAuditableCommon auditableCommon, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		NullProgressMonitor monitor = new NullProgressMonitor();
		if(fgUnfilteredCategoriesByProjectArea == null) {
			BaseCategoryQueryModel.CategoryQueryModel model = BaseCategoryQueryModel.CategoryQueryModel.ROOT;
			IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
			IItemHandleInputArg projectAreaArg = query.newItemHandleArg();
			// Matches categories in the bound project area whose default team area is null, with
			// duplicates removed.
			query.filter(model.projectArea()._eq(projectAreaArg)._and(model.defaultTeamArea()._isNull()));
			query.distinct();
			fgUnfilteredCategoriesByProjectArea = query;
		}
		
		// Compute the result
		UUID[] context = { projectArea.getItemId() };
		QueryIterator<ICategoryHandle> queryIter;
		queryIter = auditableCommon.getItemQueryIterator(fgUnfilteredCategoriesByProjectArea, new Object[] {  projectArea,  }, context, null);
		// All handles are listed before being resolved with DEFAULT_PROFILE; the permission-aware
		// resolve decides which categories the caller receives.
		return auditableCommon.resolveAuditablesPermissionAware(queryIter.toList(monitor), ICategory.DEFAULT_PROFILE, monitor);
	}
}
