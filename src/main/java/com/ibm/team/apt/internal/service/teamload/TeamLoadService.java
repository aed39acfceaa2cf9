/*
 * Summarizes, per team member, the work a team has in one iteration: which owned work items are
 * open or closed, which carry an estimate, and the remaining time summed over open items.
 * fetchTeamLoadInformation does all of its work inside a runnable given to runInTransaction. It
 * checks a license, then loads the iteration, the team, its non-archived members, its categories
 * and its workflow. It then issues one data query over work items and folds each returned row into
 * a map keyed by owner id through getContributorLoad. The private getters look up platform
 * services by class on each call.
 */
package com.ibm.team.apt.internal.service.teamload;

import com.ibm.team.apt.internal.common.WorkItemEstimator;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_ContributorLoad;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_TeamLoad;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.teamload.ITeamLoadService;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Service to compute the summarized information for a given team
 * within a given iteration. 
 */
public class TeamLoadService extends AbstractService implements ITeamLoadService {


    private static final boolean DEBUG = false;

    /**
     * Computes the load according to several criteria.
     */
	public DTO_TeamLoad fetchTeamLoadInformation(
			final IProcessAreaHandle processAreaHandle, final IIterationHandle iterationHandle)
			throws TeamRepositoryException {
		// Created outside the transaction but used inside it, only to learn which work item types
		// count as top level for this team.
		final WorkItemResolver resolver = new WorkItemResolver(getWorkItemServer());
		return runInTransaction(true, new ITransactionRunnable<DTO_TeamLoad>() {

            public DTO_TeamLoad run() throws TeamRepositoryException {
		        
		        ILicenseService licenseService = getLicenseService();
		        // Runs before any item is read, so the license check happens before any data is
		        // loaded.
		        licenseService.assertLicense("com.ibm.team.apt.readaccess"); //$NON-NLS-1$
                
                System.currentTimeMillis();

                IPlanningItemStore itemStore = getIterationPlanService().createSessionItemStore();
                
                Map<UUID, DTO_ContributorLoad> contributorLoads = new HashMap<UUID, DTO_ContributorLoad>();

                IWorkItemServer workItemService = getWorkItemServer();

                // Open items of these types add zero to a member's sum but still count as
                // estimated.
                Set<String> topLevelWorkItems = resolver.fetchTopLevelItemTypes(processAreaHandle, itemStore).getWorkItemTypes();
                IIteration iteration = (IIteration) itemStore.fetchCompleteItem(iterationHandle, null);
				IProcessArea teamProject = fetchComplete(processAreaHandle);                					   
				// Only non-archived members become query parameters and get entries in the result.
				IContributorHandle[] contributors = teamMembers(itemStore, teamProject);
				List<ICategory> categories = workItemService.findCategoriesOfProcessArea(teamProject, ICategory.DEFAULT_PROFILE, new NullProgressMonitor());
				// The cached workflow is used unless it is missing or holds only built-in
				// workflows; in either of those cases the full lookup runs instead.
				ICombinedWorkflowInfos workFlow = workItemService.findCachedCombinedWorkflowInfos(teamProject.getProjectArea());
				if(workFlow == null || WorkflowManager.containsOnlyBuiltinWorkflows(workFlow)) {
					workFlow = workItemService.findCombinedWorkflowInfos(teamProject.getProjectArea(), new NullProgressMonitor());	
				}
                DTO_TeamLoad result = RcpFactory.eINSTANCE.createDTO_TeamLoad();
                result.setTeamMemberArea(processAreaHandle);
                result.setIteration(iterationHandle);
                
                // Returns before any contributor entry is created, so a team with no categories
                // gets an empty load list, even though it has members.
                if (categories.isEmpty()) {
                    return result;
                }
                
                // With no active members there is no owner to match, so the result again carries
                // no contributor loads.
                if(contributors.length == 0) {
                    return result;
                }
                
                BaseWorkItemQueryModel.WorkItemQueryModel wiModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
                IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(wiModel);
                
                // work items in the iteration, in one of the team's categories, owned by a team member
                List<Object> dataQueryParams = new ArrayList<Object>();
                // Parameters are bound by position: the order in which the arguments are created
                // must match the order of dataQueryParams, which is the iteration, then each
                // category, then each member.
                IPredicate isInIteration = wiModel.target()._eq(dataQuery.newItemHandleArg());
                dataQueryParams.add(iteration);
                
                IItemHandleInputArg[] categoryArgs = new IItemHandleInputArg[categories.size()];
                for (int i = 0; i < categories.size(); i++) {
                	categoryArgs[i] = dataQuery.newItemHandleArg();
                	dataQueryParams.add(categories.get(i));
                }
                IPredicate isInCategory = wiModel.category()._in(categoryArgs);
                
                IItemHandleInputArg[] memberArgs = new IItemHandleInputArg[contributors.length];
                for (int i = 0; i < contributors.length; i++) {
                    memberArgs[i] = dataQuery.newItemHandleArg();
                    dataQueryParams.add(contributors[i]);
                }
                IPredicate isOwnerInTeam = wiModel.owner()._in(memberArgs);

                // The column order here fixes the indexes 0 to 6 that the row loop reads.
                dataQuery.select(new ISelectionElement[] {
                		wiModel.itemId(),
						wiModel.owner().itemId(),
						wiModel.duration(),
						wiModel.correctedEstimate(),
						wiModel.timeSpent(), wiModel.internalState(),
						wiModel.workItemType() });
                dataQuery.filter(isInIteration._and(isInCategory)._and(isOwnerInTeam));

                // Rows come back in pages; the null arguments pass no progress monitor to the
                // iterator's calls.
                QueryIterator<IDataRow> iter = getAuditableServer().getDataRowQueryIterator(dataQuery, dataQueryParams.toArray(), null, null);
                try {
					while (iter.hasNext(null)) {
						IDataRow row = iter.next(null);
						UUID workItem = row.getUUID(0);
						UUID owner = row.getUUID(1);
						long estimate = row.getLong(2);
						long correctedEstimate = row.getLong(3);
						// A negative duration or corrected estimate means the value is unset, so
						// either one being non-negative marks the item as estimated.
						boolean hasEstimate = estimate >=0 || correctedEstimate >= 0;
						long timeSpent = row.getLong(4);
						boolean isClosed = isClosedState(workFlow, row.getString(5));
						String workItemType = row.getString(6);
						boolean isTopLevelType = topLevelWorkItems.contains(workItemType);
						DTO_ContributorLoad entry = getContributorLoad(owner,
								contributorLoads);
						// Closed items are only listed; they add nothing to the sum of estimates.
						if (isClosed) {
							entry.getClosedWorkItems().add(workItem);
						} else {
							entry.getOpenWorkItems().add(workItem);
							long sumOfEstimates = entry.getSumOfEstimates();
							long value = -1;
							// The choice is ordered: top-level type, then corrected estimate, then
							// original estimate, then the estimator's default. For example,
							// estimate 10, corrected 6 and time spent 4 give 6 - 4 = 2; with time
							// spent 9 the result is clamped to max(0, -3) = 0.
							if(isTopLevelType) {
								value = 0;
							}else if (correctedEstimate >= 0) {
								value = correctedEstimate;
							} else if (estimate >= 0) {
								value = estimate;
							} else {
								// Items that fall back to the default still add to the sum, but
								// they are not listed as estimated below.
								value = WorkItemEstimator.getInstance().getDefaultEstimate();
							}
							if(timeSpent >= 0) {
								value = Math.max(0, value - timeSpent);
							}
							sumOfEstimates = sumOfEstimates + value;
							entry.setSumOfEstimates(sumOfEstimates);

							// The estimated list therefore holds only open items that have their
							// own estimate or are top-level types.
							if (hasEstimate || isTopLevelType) {
								entry.getEstimatedWorkItems().add(workItem);
							}
						}
					}
				} finally {
					// note - this call is made in a finally clause since an exception may be thrown once iteration has started, in which case hasNext() will not indicate no further records
					iter.close();
				}
                
                // Gives every active member an entry, even a member who owns nothing, and attaches
                // the contributor handle, which the query loop never sets.
                for (IContributorHandle contributor : contributors) {
                    DTO_ContributorLoad entry = getContributorLoad(contributor.getItemId(), contributorLoads);
                    entry.setContributor(contributor);
                }
                
                // The map's iteration order is unspecified, so the contributor loads come out in
                // no particular order.
                result.getContributorLoads().addAll(contributorLoads.values());

                return result;
            }
		});
	}

	/**
	 * Compute the team members that are not archived.
	 */
    private static IContributorHandle[] teamMembers(IPlanningItemStore itemStore,
            IProcessArea teamProject) throws TeamRepositoryException {

        // Archived members are dropped only after each member's complete item has been fetched,
        // because the archived flag is read from the full contributor.
        IContributorHandle[] members = teamProject.getMembers();
        List<IContributorHandle> result = new ArrayList<IContributorHandle>(members.length);
        List<IItem> items = itemStore.fetchCompleteItems(Arrays.asList(members), null);
        for (IItem item : items) {
        	// Each fetched item is cast to IContributor to read the flag, and then kept as a
        	// handle.
        	if(!((IContributor)item).isArchived()){
        		result.add((IContributorHandle)item);
        	}
        }
        return result.toArray(new IContributorHandle[0]);
    }

    /**
     * Get-or-create: the first lookup for an owner stores a fresh entry, so later rows and the
     * member loop update that same object.
     */
    private static DTO_ContributorLoad getContributorLoad(UUID contributor, Map<UUID, DTO_ContributorLoad> contributorLoads){
        DTO_ContributorLoad result = contributorLoads.get(contributor);
        if (result == null) {
        	result = RcpFactory.eINSTANCE.createDTO_ContributorLoad();
            contributorLoads.put(contributor, result);
		}
        return result;
    }
    
	/**
	 * Scans the closed-state ids once per row; a null or unknown state string matches nothing and
	 * is treated as open.
	 */
	private static boolean isClosedState(ICombinedWorkflowInfos workFlow, String stateIdentfier) {
		// 2 selects the closed states
		Identifier<IState>[] closed = workFlow.getStateIds(2);
		for (Identifier<IState> identifier : closed) {
			if (identifier.getStringIdentifier().equals(stateIdentfier)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The cast to the caller's expected type is unchecked, so a wrong target type fails where the
	 * result is used, not here.
	 */
	private <T extends IItemHandle> T fetchComplete(IItemHandle handle) throws TeamRepositoryException {
		return (T) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
    }
    
    private IRepositoryItemService getRepositoryItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }

	private IWorkItemServer getWorkItemServer() {
		return (IWorkItemServer) getService(IWorkItemServer.class);
	}

	private IAuditableServer getAuditableServer() {
		return (IAuditableServer) getService(IAuditableServer.class);
	}
    
    private ILicenseService getLicenseService() {
        return (ILicenseService) getService(ILicenseService.class);
    }

	private IIterationPlanService getIterationPlanService() {
		return (IIterationPlanService) getService(IIterationPlanService.class);
	}

}
