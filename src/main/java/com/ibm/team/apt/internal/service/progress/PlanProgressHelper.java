/*
 * Adapts plan progress from an IPlanProgressService into transfer objects for two consumers: the
 * REST layer gets IterationPlanProgressDTO instances and the RCP client gets
 * DTO_IterationPlanProgress2. Each public method asks the service for IProgressInformation through
 * a private delegate. It then creates a fresh DTO from the matching factory and copies the values
 * across with an overloaded transform. The only state is the service reference handed in at
 * construction, so nothing is cached between calls.
 */
package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgress2;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience class for delivering plan progress information to the REST api
 * and the RCP-based client.
 */
public class PlanProgressHelper {
    /**
     * Assigned once in the constructor and read by both private delegates, which pass their
     * arguments through unchanged.
     */
    private IPlanProgressService fPlanProgressService;


    public PlanProgressHelper(IPlanProgressService planProgressService) throws TeamRepositoryException {
        fPlanProgressService = planProgressService;
    }

    /**
     * REST API
     * @param plan
     * @param includeAdditionaInfo
     * @return IterationPlanProgressDTO
     * @throws TeamRepositoryException
     */
    public IterationPlanProgressDTO getIterationPlanProgressRest(IIterationPlanRecordHandle plan, boolean includeAdditionaInfo) throws TeamRepositoryException {
        // The DTO is created before the service call, so if the service throws, the empty DTO is
        // simply dropped and nothing partial is returned.
        IterationPlanProgressDTO  result = RestFactory.eINSTANCE.createIterationPlanProgressDTO();
        IProgressInformation progressInformation = getIterationPlanProgress(plan, includeAdditionaInfo);
        transform(progressInformation, result);
        return result;
    }

    /**
     * REST API
     * @param plans
     * @param includeAdditionalInfo
     * @return an ordered list of iteration plan progress objects
     * @throws TeamRepositoryException
     */
    public List<IterationPlanProgressDTO> getIterationPlansProgressRest(List<IIterationPlanRecordHandle> plans, boolean includeAdditionalInfo) throws TeamRepositoryException {
        // The result has the same size and order as the list the service returns, so it lines up
        // with the plan list only as far as the service keeps that order; an empty service list
        // gives an empty result.
        List<IProgressInformation> progressInformations = getIterationPlansProgress(plans, includeAdditionalInfo);
        List<IterationPlanProgressDTO> result = new ArrayList<IterationPlanProgressDTO>(progressInformations.size());
        for (IProgressInformation progressInformation : progressInformations) {
            // A separate DTO per entry keeps the returned objects independent of each other.
            IterationPlanProgressDTO dto = RestFactory.eINSTANCE.createIterationPlanProgressDTO();
            transform(progressInformation, dto);
            result.add(dto);
        }
        return result;
    }

    /**
     * API for the RCP-based client
     * @param plan
     * @return DTO_IterationPlanProgress2
     * @throws TeamRepositoryException
     */
    public DTO_IterationPlanProgress2 getIterationPlanProgressRcp(IIterationPlanRecordHandle plan) throws TeamRepositoryException {
        DTO_IterationPlanProgress2 result = RcpFactory.eINSTANCE.createDTO_IterationPlanProgress2();
        // The RCP variant always requests the additional info, whereas the REST methods let the
        // caller choose.
        IProgressInformation progressInformation = getIterationPlanProgress(plan, true);
        transform(progressInformation, result);
        return result;
    }

    private IProgressInformation getIterationPlanProgress(IIterationPlanRecordHandle plan, boolean includeAdditionaInfo) throws TeamRepositoryException {
        return fPlanProgressService.computeProgressForPlan(plan, includeAdditionaInfo);
    }

    /**
     * @param plans
     * @param includeAdditionalInfo
     * @return a list of IProgressInformation objects, ordered the same as plan list
     * @throws TeamRepositoryException
     */
    private List<IProgressInformation> getIterationPlansProgress(List<IIterationPlanRecordHandle> plans, boolean includeAdditionalInfo) throws TeamRepositoryException {
        return fPlanProgressService.computeProgressForPlans(plans, includeAdditionalInfo);
    }
    
    /**
     * Time-based values fill the work-hours fields and the plain estimated count, while
     * complexity-based values fill the complexity-unit fields; open/close counts and real-time
     * values are copied as is.
     */
    private static void transform(IProgressInformation from, IterationPlanProgressDTO to) {
        to.setOpenCount(from.getOpenCount());
        to.setCloseCount(from.getCloseCount());
        to.setRealTimeDone(from.getRealTimeDone());
        to.setRealTimeLeft(from.getRealTimeLeft());
        to.setWorkHoursDone(from.getStepsDone(Unit.TIME));
        to.setWorkHoursLeft(from.getStepsLeft(Unit.TIME));
        to.setEstimatedCount(from.getEstimatedCount(Unit.TIME));
        to.setComplexityUnitsDone(from.getStepsDone(Unit.COMPLEXITY));
        to.setComplexityUnitsLeft(from.getStepsLeft(Unit.COMPLEXITY));
        to.setComplexityUnitsEstimatedCount(from.getEstimatedCount(Unit.COMPLEXITY));
    }
    
    /**
     * Same field mapping as the REST overload; the two DTO types share no supertype here, so a
     * field added to one transform has to be added to the other by hand.
     */
    private static void transform(IProgressInformation from, DTO_IterationPlanProgress2 to) {
        to.setOpenCount(from.getOpenCount());
        to.setCloseCount(from.getCloseCount());
        to.setRealTimeDone(from.getRealTimeDone());
        to.setRealTimeLeft(from.getRealTimeLeft());
        to.setWorkHoursDone(from.getStepsDone(Unit.TIME));
        to.setWorkHoursLeft(from.getStepsLeft(Unit.TIME));
        to.setEstimatedCount(from.getEstimatedCount(Unit.TIME));
        to.setComplexityUnitsDone(from.getStepsDone(Unit.COMPLEXITY));
        to.setComplexityUnitsLeft(from.getStepsLeft(Unit.COMPLEXITY));
        to.setComplexityUnitsEstimatedCount(from.getEstimatedCount(Unit.COMPLEXITY));
    }
}
