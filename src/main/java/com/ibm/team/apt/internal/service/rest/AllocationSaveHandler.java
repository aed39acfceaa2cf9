package com.ibm.team.apt.internal.service.rest;

import com.ibm.icu.util.Calendar;
import com.ibm.team.apt.common.expressions.DateRange;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.common.resource.ResourcePlanningHelper;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.resource.model.WorkResourceDetails;
import com.ibm.team.apt.internal.common.rest.resource.dto.OperationReportDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.ResourceFactory;
import com.ibm.team.apt.internal.service.rest.helper.AllocationDTOParser;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * AllocationSaveHandler takes parsed allocation data, finds out the work details that changed and saves them, and validates allocations
 * for over-allocation.
 */
public class AllocationSaveHandler {
    private IResourcePlanningService fPlanningService = null;
    /**
     * Result of the last successful save. It stays null, or keeps its previous value, when nothing
     * changed or the save failed.
     */
    private IWorkResourceDetails[] fSavedAllocations = null;

    /**
     * @param planningService
     *            IResourcePlanningService used to save the work details.
     */
    public AllocationSaveHandler(IResourcePlanningService planningService) {
        if (planningService == null) {
            throw new IllegalArgumentException();
        }
        fPlanningService = planningService;
    }

    /**
     * @param parsedAllocations
     * @param info
     * @return OperationReportDTO if there are any validation failures. May return null - failures raised inside save call.
     * @throws TeamRepositoryException
     */
    public OperationReportDTO saveWorkAssignments(List<AllocationDTOParser> parsedAllocations, DTO_ContributorInfo info) throws TeamRepositoryException {

        List workDetails = info.getWorkDetails(); // Get all work detail items for the user
        List<WorkResourceDetails> workingCopies = new ArrayList<WorkResourceDetails>();

        // Map UUID and it's corresponding work detail item, so that it will be easier to find out which item in "workDetails" we are going to override.
        HashMap<String, IWorkResourceDetails> details = new HashMap<String, IWorkResourceDetails>();
        for (Object object : workDetails) {
            IWorkResourceDetails workDetail = (IWorkResourceDetails) object;
            details.put(workDetail.getItemId().getUuidValue(), workDetail);
        }
        // Go through all the parsers in the list one by one.
        for (AllocationDTOParser allocationParser : parsedAllocations) {
            IWorkResourceDetails workDetail = allocationParser.prepareWorkDetail(details, workDetails);
            if (workDetail != null) { // prepareWorkDetail returns null when a parser does not make any change to the workDetail from "workDetails" list
                // Parsers must return a WorkResourceDetails here, otherwise this cast fails.
                workingCopies.add((WorkResourceDetails) workDetail);
            }
        }
        // Returns without calling the service, so getSavedAllocations is not updated.
        if (workingCopies.isEmpty()) { // Nothing changed, nothing to save.
            return null;
        }

        IWorkResourceDetails[] workingCopiesArray = workingCopies.toArray(new WorkResourceDetails[workingCopies.size()]);
        try {
            // save the work details
            fSavedAllocations = fPlanningService.saveWorkDetails(workingCopiesArray);
            return null;
        } catch (TeamRepositoryException e) {
            // Validation failures come as an exception carrying an OperationReportDTO, which is
            // returned as the report. Any other failure is rethrown.
            if (e.getData() != null) {
                if (e.getData() instanceof OperationReportDTO) {
                    OperationReportDTO report = (OperationReportDTO) e.getData();
                    return report;
                }
            }
            throw e;
        }
    }

    public IWorkResourceDetails[] getSavedAllocations() {
        return fSavedAllocations;
    }

    /**
     * Walks every day of the range, end day included, and sums the assignment of each allocation
     * active that day. It throws on the first day whose total is over 100. For example,
     * allocations of 60 and 50 that overlap on one day give 110 and fail. The exception's data is
     * an OperationReportDTO with error severity.
     */
    public static void validateForOverAllocation(IWorkResourceDetails[] workingCopies, DTO_ContributorInfo info, IRepositoryItemService repositoryItemService)
            throws TeamRepositoryException {
        // Collect allocations to validate: the ones being saved plus all existing allocations not included in the items being saved.
        List<IWorkResourceDetails> unchangedWorkDetails = getUnchangedAllocations(info.getWorkDetails(), Arrays.asList(workingCopies));
        IWorkResourceDetails[] unchangedAllocations = unchangedWorkDetails.toArray(new IWorkResourceDetails[unchangedWorkDetails.size()]);

        DateRange dr = ResourcePlanningHelper.validateDateRange(workingCopies);

        // Falls back first to the range of the unchanged allocations, then to a one-day range of
        // today, so the loop runs at least once.
        if (dr == null) { // i.e no modified allocation exist. Checking date range from unchanged allocation.
            dr = ResourcePlanningHelper.validateDateRange(unchangedAllocations);
            if (dr == null) { // checking if unchanged allocation is not having DateRange. Then setting the value to current date.
                dr = new DateRange(Calendar.getInstance(), Calendar.getInstance());
            }
        }
        HashMap<IWorkResourceDetails, DateRange> allAssignments = getAllocationDateRanges(workingCopies, unchangedAllocations, dr, repositoryItemService);

        Calendar currentDate = Calendar.getInstance();
        // Copies the start time into a new calendar so stepping by days does not change dr.
        currentDate.setTime(dr.getStart().getTime());
        while (!currentDate.after(dr.getEnd())) {
            int totalAssignment = 0;
            Iterator<IWorkResourceDetails> iter = allAssignments.keySet().iterator();
            while (iter.hasNext()) {
                IWorkResourceDetails wrd = iter.next();
                DateRange dateRangeForAssignment = allAssignments.get(wrd);
                if (dateRangeForAssignment.includes(currentDate)) {
                    totalAssignment += wrd.getAssignment();
                }
            }
            // A total of exactly 100 is allowed.
            if (totalAssignment > 100) {
                // The contributor is fetched only when reporting a failure.
                IContributor contributor = (IContributor) repositoryItemService.fetchItem(info.getContributor(), IRepositoryItemService.COMPLETE);
                MessageFormat messageFormat = new MessageFormat(Messages.getServerString("AllocationSaveHandler.ASSIGNMENT_>_100"), getClientLocale());
                String errorMessage = messageFormat.format(new Object[] { currentDate.getTime(), contributor.getName(), totalAssignment });

                OperationReportDTO result = ResourceFactory.eINSTANCE.createOperationReportDTO();
                result.getMessages().add(errorMessage);
                result.setSeverity(IStatus.ERROR);
                TeamRepositoryException overAllocationException = new TeamRepositoryException(errorMessage);
                overAllocationException.setData(result);

                throw overAllocationException;
            }
            currentDate.add(Calendar.DATE, 1);
        }
    }

    /**
     * Allocations whose owner or development line is archived are left out and count toward no
     * day. Each remaining allocation gets its range as computed from dr.
     */
    private static HashMap<IWorkResourceDetails, DateRange> getAllocationDateRanges(IWorkResourceDetails[] workingCopies,
            IWorkResourceDetails[] unchangedAllocations, DateRange dr, IRepositoryItemService repositoryItemService)
            throws TeamRepositoryException {

        HashMap<IWorkResourceDetails, DateRange> allAssignments = new HashMap<IWorkResourceDetails, DateRange>();
        List<IWorkResourceDetails> details = new ArrayList<IWorkResourceDetails>(Arrays.asList(workingCopies));
        details.addAll(Arrays.asList(unchangedAllocations));

        HashMap<String, IItem> resolvedItemsMap = resolveHandles(details, repositoryItemService);

        for (IWorkResourceDetails detail : details) {
            // The owner must be in the resolved map, because it is dereferenced without a null
            // check. An allocation without a development line is allowed.
            IProcessArea processArea = (IProcessArea) resolvedItemsMap.get(detail.getOwner().getItemId().getUuidValue());
            IDevelopmentLine devLine = detail.getDevelopmentLine() == null ? null
                    : (IDevelopmentLine) resolvedItemsMap.get(detail.getDevelopmentLine().getItemId().getUuidValue());
            if (processArea.isArchived() || (devLine != null && devLine.isArchived())) {
                continue;
            }
            // Only check validity of date range given assignment data.
            DateRange drTE = ResourcePlanningHelper.getDateRangeTEForAllocation(dr, detail);
            allAssignments.put(detail, drTE);
        }
        return allAssignments;
    }

    private static Locale getClientLocale() {
        // Use the first locale sent by the client.
        Enumeration<Locale> locales = ClientMessages.getLocales();
        // At least one client locale is required. nextElement throws NoSuchElementException on an
        // empty enumeration.
        return locales.nextElement();
    }

    private static List<IWorkResourceDetails> getUnchangedAllocations(List allAllocation, List<IWorkResourceDetails> workingCopies) {
        List<IWorkResourceDetails> unchangedWorkDetails = new ArrayList<IWorkResourceDetails>();
        for (Object object : allAllocation) {
            if (object instanceof IWorkResourceDetails) {
                IWorkResourceDetails allocation = (IWorkResourceDetails) object;
                // New items and items being saved are excluded, so each allocation is counted
                // once, with the working copy's values when changed.
                if (!allocation.isNewItem() && notInWorkingCopies(allocation, workingCopies)) {
                    unchangedWorkDetails.add(allocation);
                }
            }
        }
        return unchangedWorkDetails;
    }

    private static boolean notInWorkingCopies(IWorkResourceDetails allocation, List<IWorkResourceDetails> workingCopies) {
        boolean notInWorkingCopy = true;
        for (IWorkResourceDetails workingCopy : workingCopies) {
            // Matched by item id, not by object identity.
            if (allocation.sameItemId(workingCopy)) {
                notInWorkingCopy = false;
                break;
            }
        }
        return notInWorkingCopy;
    }

    /**
     * @param workDetails
     * @param repositoryItemService
     * @return a HashMap with keys as the uuid and values as IItems whose handles are contained in the IWorkResourceDetails.
     * @throws TeamRepositoryException
     */
    private static HashMap<String, IItem> resolveHandles(List<IWorkResourceDetails> workDetails, IRepositoryItemService repositoryItemService)
            throws TeamRepositoryException {

        // Deduplicated by UUID so each owner and development line is fetched only once.
        Map<UUID, IAuditableHandle>  handles = new HashMap<UUID, IAuditableHandle>(workDetails.size());

        for (IWorkResourceDetails detail : workDetails) {
            
            IAuditableHandle handle = detail.getOwner();
            
            if (!handles.containsKey(handle.getItemId())) {
                handles.put(handle.getItemId(), handle);
            }
            
            IDevelopmentLineHandle developmentLine = detail.getDevelopmentLine();
            
            if (developmentLine != null && !handles.containsKey(developmentLine.getItemId())) {
                ((Map) handles).put(developmentLine.getItemId(), developmentLine);
            }
                
        }

        Collection<IAuditableHandle> handleValues = handles.values();
        // One batch fetch for all distinct owners and development lines.
        IItem[] resolvedItems = repositoryItemService.fetchItems(handleValues.toArray(new IAuditableHandle[handleValues.size()]), null);

        HashMap<String, IItem> resolvedItemsMap = new HashMap<String, IItem>(resolvedItems.length);
        for (IItem resolvedItem : resolvedItems) {
            // Keyed by UUID string to match the lookups in getAllocationDateRanges.
            resolvedItemsMap.put(resolvedItem.getItemId().getUuidValue(), resolvedItem);
        }

        return resolvedItemsMap;
    }

}
