/*
 * Save advisor that reports required duration estimates left empty. run passes save parameters to
 * addProblems, which skips the work item unless its workflow info is cached and its current state
 * is in state group 2. addProblems then takes the required attribute ids for the item's type from
 * RequiredEstimatesManager. Each attribute that is defined, has the "duration" type and is unset
 * or equal to its null value yields one problem info carrying that attribute's identifier.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.Collection;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This advisor reports duration attributes configured as required estimates
 * that hold no value. Work items are only checked while their state
 * belongs to state group 2.
 * 
 */
public final class RequiredEstimatesPropertyAdvisor implements IOperationAdvisor {

	/**
	 * Also the advisor id that RequiredEstimatesManager searches for among the save operation's
	 * advisor declarations.
	 */
	public static final String ID = "com.ibm.team.apt.advisor.requiredEstimates"; //$NON-NLS-1$

	private void addProblems(IProcessConfigurationElement advisorConfiguration, ISaveParameter saveParameter, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditable auditable = saveParameter.getNewState();
		if (auditable instanceof IWorkItem) {
			IWorkItem workItem = (IWorkItem) auditable;
			IAuditableCommon auditableCommon = saveParameter.getSaveOperationParameter().getAuditableCommon();
			IWorkItemCommon workItemCommon = (IWorkItemCommon) auditableCommon.getPeer(IWorkItemCommon.class);

			// Without cached workflow info the state group cannot be determined, so nothing is
			// reported.
			IWorkflowInfo workflowInfo = workItemCommon.findCachedWorkflowInfo(workItem);
			if (workflowInfo == null) {
				return;
			}
			
			// only work items in state group 2 are checked
			if(workflowInfo.getStateGroup(workItem.getState2()) != 2) {
				return;
			}
			IWorkItemType workItemType = workItemCommon.findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), monitor);
			if (workItemType == null) {
				return;
			}
			
			// Uses the static overload on this advisor's own configuration element instead of
			// searching declarations by process area.
			Collection<String> estimateAttributes = RequiredEstimatesManager.findRequiredEstimates(workItemType, advisorConfiguration);
			for (String identifier : estimateAttributes) {
				IAttribute attribute = workItemCommon.findAttribute(workItem.getProjectArea(), identifier, monitor);
				// Attributes that are undefined in the project area are skipped. An attribute that
				// is unset on the work item or holds its null value is reported.
				if (attribute != null) {
					// Attributes of other types are ignored even when listed as required
					// estimates.
					if (type(attribute.getAttributeType())) {
						// Uses the equals helper below, so item handles with the same item id
						// count as equal, and a null value matches a null "null value".
						if (!workItem.isAttributeSet(attribute) || equals(workItem.getValue(attribute), attribute.getNullValue(auditableCommon, monitor))) {
							TimeZone userTimeZone = saveParameter.getSaveOperationParameter().getUserTimeZone();
							IAdvisorInfo info = collector.createProblemInfo(
									getSummary(attribute),
									getDescription(workItem, attribute, userTimeZone),
									ID);
							info.setProblemObject(workItem.getItemHandle());
							info.setData(attribute.getIdentifier());
							collector.addInfo(info);
						}
					}
				}
			}
		}
	}

	/**
	 * Identical references, including two nulls, are equal, while a null left side against a
	 * non-null right is not. Two item handles are equal when they refer to the same item id, and
	 * anything else falls back to left.equals(right).
	 */
	private boolean equals(Object left, Object right) {
        // fast, handle same object or both null
        if (left == right) {
            return true;
        }
        // fast, handle any null
        if (left == null) {
            return false;
        }
        if (left instanceof IItemHandle && right instanceof IItemHandle) {
            return ((IItemHandle)left).sameItemId((IItemHandle)right);
        }
        return left.equals(right);
    }

    private String getDescription(IWorkItem workItem, IAttribute attribute, TimeZone userTimeZone) {
        return NLS.bind(Messages.getServerString("RequiredEstimatesAdvisor.ATTRIBUTE_NOT_SET_DESCRIPTION"), //$NON-NLS-1$
                attribute.getDisplayName(), WorkItemTextUtilities.formatWorkItemId(workItem, userTimeZone));
	}

	private String getSummary(IAttribute attribute) {
        return NLS.bind(Messages.getServerString("RequiredEstimatesAdvisor.ATTRIBUTE_NOT_SET_SUMMARY"), attribute.getDisplayName()); //$NON-NLS-1$
    }

    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException {
		
        Object data = operation.getOperationData();
		if (data instanceof ISaveParameter) {
			ISaveParameter saveParameter = (ISaveParameter) data;
			addProblems(advisorConfiguration, saveParameter, collector, monitor);
		}
	}

	/**
	 * True only for the exact type string "duration"; null yields false.
	 */
	private boolean type(String attributeType) {
		return "duration".equals(attributeType); //$NON-NLS-1$
	}
}
