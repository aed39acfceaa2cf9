package com.ibm.team.apt.internal.common.rcp;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanSaveResult;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.workitem.common.IAuditableCommonProcess;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The server's plan service: saves plans, keeps the server-wide item store and looks up the
 * planning configuration of project areas.
 */
public interface IIterationPlanService extends IPlanningCommon
{
	/**
	 * The item store the whole server shares.
	 */
	IPlanningItemStore getItemStore();

	/**
	 * A new store for one request, in front of the shared one.
	 */
	IPlanningItemStore createSessionItemStore();

	/**
	 * Saves the plan and the pages attached to it, as the process of the process area permits.
	 */
	DTO_IterationPlanSaveResult save(IProcessAreaHandle teamMemberAreaHandle, IIterationPlanRecord plan, IWikiPage... attachedPages) throws TeamRepositoryException;

	/**
	 * Records that the plan was changed (for the plan feed).
	 */
	void createModificationChangeEvent(IIterationPlanRecordHandle planHandle) throws TeamRepositoryException;

	/**
	 * Throws when the planning configuration of the project area cannot be read or refers to
	 * elements it does not define.
	 */
	void validatePlanningConfiguration(IProjectAreaHandle projectArea) throws TeamRepositoryException;

	/**
	 * The other plans on the plan's iteration and on the iterations above and below it.
	 */
	IItemQueryPage fetchRelatedPlans2(IIterationPlanRecordHandle planHandle, IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The complexity attribute of the project area, read through the given store; null when it
	 * configures none.
	 */
	IComplexityAttribute findComplexityAttribute2(IProjectAreaHandle projectArea, IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The plan type of the id in the process, or null when it defines none of that id.
	 */
	IPlanType findPlanType(IAuditableCommonProcess process, String planTypeId, IProgressMonitor monitor) throws TeamRepositoryException;
}
