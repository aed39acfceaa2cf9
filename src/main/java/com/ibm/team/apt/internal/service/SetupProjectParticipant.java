/*
 * Creates iteration plans in a project area from this participant's process configuration. run
 * fetches the full project area and hands the children of each "plans" element to processPlans.
 * For each "plan" element with a name, processPlans resolves an owner and an iteration, then
 * builds a plan record with explicit ranking and an empty overview wiki page, and saves both
 * through the plan service. The owner is the project area by default, or a team area found from a
 * slash-separated path. An element whose name, owner or iteration cannot be resolved is skipped
 * and reported as a warning to the collector. run must set fCollector and fItemService before the
 * helpers use them.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class SetupProjectParticipant extends AbstractService implements  IOperationParticipant {
	
	private static final String ELEMENT_PLANS = "plans";
	private static final String ELEMENT_PLAN = "plan";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_TYPE_ID = "typeId";
	private static final String ATTR_OWNER_PATH = "ownerPath";
	private static final String ATTR_ITERATION_PATH = "iterationPath";
	private static final String ATTR_ALWAYS_LOAD_EXECUTION_ITEMS = "alwaysLoadExecutionItems";

	/**
	 * Set at the start of each run, so createWarning reports into the collector of the current
	 * operation.
	 */
	private IParticipantInfoCollector fCollector;
	/**
	 * Set by run; resolveProcessArea fetches team areas through it, so it is only usable after run
	 * has assigned it.
	 */
	private IRepositoryItemService fItemService;

	public void run(AdvisableOperation operation, IProcessConfigurationElement participantConfig,
			IParticipantInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		fCollector= collector;
		fItemService= (IRepositoryItemService) getService(IRepositoryItemService.class);
		// The project area is fetched completely because resolveProcessArea needs its name and its
		// team area hierarchy.
		IProjectArea projectArea= (IProjectArea) fItemService.fetchItem(operation.getProcessArea(), IRepositoryItemService.COMPLETE);
		
		// Only children named "plans" are used and all others are ignored; if there are several
		// "plans" elements, each one is processed in turn.
		for (IProcessConfigurationElement child : participantConfig.getChildren()) {
			if (ELEMENT_PLANS.equals(child.getName())) {
				processPlans(child.getChildren(), projectArea, collector);
			}
		}
	}
	
	private void processPlans(IProcessConfigurationElement[] plans, IProjectArea projectArea, IParticipantInfoCollector collector) throws TeamRepositoryException {
		IIterationPlanService planService= (IIterationPlanService) getService(IIterationPlanService.class);
		for (IProcessConfigurationElement plan : plans) {
			if (ELEMENT_PLAN.equals(plan.getName())) {
				String name= plan.getAttribute(ATTR_NAME);
				// A missing or empty name skips this element with a warning, and the loop goes on
				// to the next plan.
				if (name == null || name.length() == 0) {
					createWarning(Messages.getClientString("SetupProjectParticipant.NoName"), Messages.getClientString("SetupProjectParticipant.NoNameDescription"));
					continue;
				}
				String type= plan.getAttribute(ATTR_TYPE_ID);
				String ownerPath= plan.getAttribute(ATTR_OWNER_PATH);

				// Without an ownerPath attribute the plan belongs to the project area. A path that
				// is present but does not resolve skips the plan, and this includes an empty
				// string, for which resolveProcessArea returns null.
				IProcessArea owner= projectArea;
				if (ownerPath != null) {
					owner= resolveProcessArea(projectArea, ownerPath);
					if (owner == null) {
						createWarning(Messages.getClientString("SetupProjectParticipant.OwnerNotValid"), NLS.bind(Messages.getClientString("SetupProjectParticipant.OwnerNotValidDescription"), ownerPath));
						continue;
					}
				}
				String iterationPath= plan.getAttribute(ATTR_ITERATION_PATH);
				// The iteration path is passed on even when the attribute is absent; a null result
				// gives a warning and no plan. The type attribute may be null and is stored as it
				// is.
				IIteration iteration = resolveIteration(projectArea, iterationPath);
				if (iteration == null) {
					createWarning(Messages.getClientString("SetupProjectParticipant.IterationNotValid"), NLS.bind(Messages.getClientString("SetupProjectParticipant.IterationNotValidDescription"), iterationPath));
				} else {
					IIterationPlanRecord planRecord= (IIterationPlanRecord)IIterationPlanRecord.ITEM_TYPE.createItem();
					planRecord.setName(name);
					planRecord.setOwner(owner);
					planRecord.setIteration(iteration);
					planRecord.setPlanType(type);
					
					// Configure ranking settings
					IStore store = IStore.FACTORY.createStore(planRecord.getAuxiliaryData(), getAuditableServer(), new NullProgressMonitor());
					// The ranking and loading settings are written into a store built over the
					// record's current auxiliary data. They only persist once the store is
					// serialized below.
					PlanConfigurationStore planConfigurationStore = new PlanConfigurationStore(store);
					planConfigurationStore.setRankingMode("explicit"); //$NON-NLS-1$
					
					String alwaysLoadExecutionItemsStr= plan.getAttribute(ATTR_ALWAYS_LOAD_EXECUTION_ITEMS);
					// parseBoolean is true only for "true" in any letter case, so a missing or
					// misspelled attribute gives false.
					boolean alwaysLoadExecutionItems= Boolean.parseBoolean(alwaysLoadExecutionItemsStr);
					planConfigurationStore.setAlwaysLoadExecutionItems(alwaysLoadExecutionItems);
					
					// The store is serialized with toString and saved as plain-text content that
					// replaces the record's auxiliary data. This must come after both settings so
					// that they are included.
					planRecord.setAuxiliaryData(((IContentService) getService(IContentService.class)).storeText("text/plain", store.toString(), null)); //$NON-NLS-1$
										
					// Create default Overview Wiki Page
					IWikiPage overviewPage= (IWikiPage)IWikiPage.ITEM_TYPE.createItem();
					// The overview page is left unnamed; WikiPageServerLabelProvider shows pages
					// with wiki ID "overview" under a localized label instead of their name.
					overviewPage.setName("");
					overviewPage.setWikiID("overview"); //$NON-NLS-1$
					overviewPage.setCreator(getAuthenticatedContributor());
					overviewPage.setOwner(planRecord);
					String content= "";
					IContentService contentService = (IContentService)getService(IContentService.class);
					overviewPage.setContent(contentService.storeText("text/plain", content, null)); //$NON-NLS-1$
					
					// The record and its overview page, which the record owns, are saved in a
					// single call.
					planService.save(projectArea, planRecord, new IWikiPage[] { overviewPage });
				}
			}
		}
	}
	
	/**
	 * Accepts either an absolute path "/Project/Team/Sub", whose first segment must equal the
	 * project area name, or a relative path "Team/Sub" that starts at the root team areas. For
	 * example, "/P" returns the project area P itself, while "P/A" looks for a root team area
	 * named P. An empty path or a mismatched project name returns null.
	 */
	private IProcessArea resolveProcessArea(IProjectArea projectArea, String ownerPath) throws TeamRepositoryException {
		if (ownerPath == null || ownerPath.length() == 0) {
			return null;
		}
		StringTokenizer tokenizer= null;
		if (ownerPath.charAt(0) == '/') {
			tokenizer= new StringTokenizer(ownerPath.substring(1), "/"); //$NON-NLS-1$
			// A path of just "/" yields no tokens and resolves to nothing.
			if (!tokenizer.hasMoreTokens()) {
				return null;
			}
			String token= tokenizer.nextToken();
			if (!token.equals(projectArea.getName())) {
				return null;
			}
			if (!tokenizer.hasMoreTokens()) {
				return projectArea;
			}
		} else {
			tokenizer= new StringTokenizer(ownerPath, "/"); //$NON-NLS-1$
		}
		ITeamAreaHierarchy hierarchy= projectArea.getTeamAreaHierarchy();

		IProcessArea result= null;
		Set<ITeamAreaHandle> candidates= hierarchy.getRoots();

		// Each segment is matched by name against the current candidates, which are fetched
		// completely one by one, and the first match wins.
		while (tokenizer.hasMoreTokens()) {
			String token= tokenizer.nextToken();
			ITeamArea current= null;
			for (ITeamAreaHandle candidate : candidates) {
				ITeamArea teamArea= (ITeamArea) fItemService.fetchItem(candidate, IRepositoryItemService.COMPLETE);
				if (token.equals(teamArea.getName())) {
					current= teamArea;
					break;
				}
			}
			// result is set only when the final segment matches, so any unmatched final segment
			// leaves null. A match on an earlier segment moves the search to that team area's
			// children.
			if (current != null && !tokenizer.hasMoreTokens()) {
				result= current;
			} else {
				candidates= hierarchy.getChildren(current);
			}
		}
		return result;
	}
	
	private IIteration resolveIteration(IProjectArea projectArea, String iterationPath) throws TeamRepositoryException {
		// Delegates path parsing to IterationsHelper, using the auditable common of the work item
		// server.
		return IterationsHelper.resolveIterationFromPath(projectArea, iterationPath, ((IWorkItemServer) getService(IWorkItemServer.class)).getAuditableCommon(),	new NullProgressMonitor());
	}
	
	private IAuditableServer getAuditableServer() {
		return (IAuditableServer) getService(IAuditableServer.class);
	}

	/**
	 * Problems are reported as warning-severity infos rather than thrown, which lets processPlans
	 * continue with the next element.
	 */
	private void createWarning(String summary, String description) {
		IReportInfo info= fCollector.createInfo(summary, description);
		info.setSeverity(IStatus.WARNING);
		fCollector.addInfo(info);
	}

}
