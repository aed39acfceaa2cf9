/*
 * Builds iteration plan progress DTOs through PlanProgressHelper and the context's
 * IPlanProgressService, then completes each DTO with the plan id, complexity settings and fixed
 * client implementation class names. The single-plan and batch entry points read the same context
 * option for additional progress info, with false as the default, and both finish every DTO
 * through fillInDTO.
 */
package com.ibm.team.apt.internal.service.rest.helper;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.internal.service.progress.IPlanProgressService;
import com.ibm.team.apt.internal.service.progress.PlanProgressHelper;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.items.IterationPlanSerializable;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public class PlanProgressSerializer
{
    public static IterationPlanProgressDTO getPlanProgress(IIterationPlanRecordHandle planHandle, WebUISerializationContext cx) throws TeamRepositoryException
    {
        // The option must be a Boolean; FALSE is used when it is not set.
        boolean includeAdditionalInfo= (Boolean) cx.getOption(IterationPlanProgressDTO.class, IterationPlanSerializable.INCLUDE_ADDITIONAL_PROGRESS_INFO, Boolean.FALSE);
        IterationPlanProgressDTO result= new PlanProgressHelper(cx.getService(IPlanProgressService.class)).getIterationPlanProgressRest(planHandle, includeAdditionalInfo);
        fillInDTO(planHandle, result, cx);
        return result;
    }

    public static List<IterationPlanProgressDTO> getPlansProgress(List<IIterationPlanRecordHandle> planHandles, WebUISerializationContext cx) throws TeamRepositoryException
    {
        boolean includeAdditionalInfo= (Boolean) cx.getOption(IterationPlanProgressDTO.class, IterationPlanSerializable.INCLUDE_ADDITIONAL_PROGRESS_INFO, Boolean.FALSE);
        List<IterationPlanProgressDTO> result= new PlanProgressHelper(cx.getService(IPlanProgressService.class)).getIterationPlansProgressRest(planHandles, includeAdditionalInfo);
        // Pairs handles and DTOs by index, so the helper's list must match planHandles in order
        // and size; a shorter list throws IndexOutOfBoundsException.
        for(int i=0; i<planHandles.size();i++) {
            fillInDTO(planHandles.get(i), result.get(i), cx);
        }
        return result;
    }

    private static void fillInDTO(IIterationPlanRecordHandle planHandle, IterationPlanProgressDTO dto, WebUISerializationContext cx) throws TeamRepositoryException {
        AbstractPlanResolveHelper resolveHelper= cx.getPlanResolver(planHandle);

        dto.setPlanId(planHandle.getItemId().getUuidValue());
        IComplexityAttribute complexityAttribute = resolveHelper.getComplexityAttribute();
        // Complexity is used only for release plans that have a complexity attribute; the
        // attribute itself is still sent below for other plans when one exists.
        boolean useComplexity= resolveHelper.getPlanType().getPlanItems().isReleasePlan() && complexityAttribute != null;
        dto.setUseComplexity(useComplexity);

        // The same class names are written into every DTO, whatever the plan.
        dto.setLabelProviderImplementation("com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2");
        dto.setComputerImplementation("com.ibm.team.apt.shared.client.internal.progress.NewProgressComputer");
        if (complexityAttribute != null) {
            dto.setComplexityAttribute(ConfigurationSerializer.convert(complexityAttribute));
        }
    }

}
