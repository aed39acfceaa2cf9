/*
 * On a work item save, reports a problem when the constraint type is set to anything other than
 * the "as soon as possible" literal while the constraint date is missing. run accepts only save
 * operations and hands the save parameter to addProblems. addProblems looks up both attributes by
 * id in the work item's project area, checks them against the new state and adds at most one
 * problem info to the collector. The summary and description texts come from localized server
 * messages, filled with the attribute's display name and the formatted work item id.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;

import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This advisor requires all work items to have a constraint date
 * set if they have a constraint different from "As Soon as Possible".
 */
public class RequiredConstraintDateAdvisor implements IOperationAdvisor {

	/**
	 * Advisor id attached to each problem info this advisor creates.
	 */
	public static final String ID = "com.ibm.team.apt.advisor.requiredConstraintDate"; //$NON-NLS-1$

	private final String CONSTRAINT_TYPE_ATTRIBUTE = "com.ibm.team.apt.attribute.constrainttype"; //$NON-NLS-1$
	private final String CONSTRAINT_DATE_ATTRIBUTE = "com.ibm.team.apt.attribute.constraintdate"; //$NON-NLS-1$
	/**
	 * Compared with the string identifier of the constraint type literal; only this literal
	 * exempts a work item from needing a date.
	 */
	private final String CONSTRAINT_TYPE_ASAP = "constraintEnum.literal.asap"; //$NON-NLS-1$
	
	private void addProblems(IProcessConfigurationElement advisorConfiguration, ISaveParameter saveParameter, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditable auditable = saveParameter.getNewState();
		// Saves of other auditable kinds produce no problem.
		if (auditable instanceof IWorkItem) {
			IWorkItem workItem = (IWorkItem) auditable;
			IAuditableCommon auditableCommon = saveParameter.getSaveOperationParameter().getAuditableCommon();
			IWorkItemCommon workItemCommon = (IWorkItemCommon) auditableCommon.getPeer(IWorkItemCommon.class);

			IAttribute constraintTypeAttribute = workItemCommon.findAttribute(workItem.getProjectArea(), CONSTRAINT_TYPE_ATTRIBUTE, monitor);
			// An undefined or unset constraint type means no date is required.
			if (constraintTypeAttribute != null && workItem.isAttributeSet(constraintTypeAttribute)) {
				@SuppressWarnings("unchecked")
				Identifier<ILiteral> identifier = (Identifier<ILiteral>) workItem.getValue(constraintTypeAttribute);
				IAttribute constraintDateAttribute = workItemCommon.findAttribute(workItem.getProjectArea(), CONSTRAINT_DATE_ATTRIBUTE, monitor);
				// if the Constraint is different than "As Soon as Possible", we need
				// to make sure there is a Constraint Date defined
				if (identifier != null && !CONSTRAINT_TYPE_ASAP.equals(identifier.getStringIdentifier())) {
					// The date counts as missing if the attribute is undefined in the project
					// area, unset on the item, or if its value is the very object returned as the
					// attribute's null value.
					if (constraintDateAttribute == null || !workItem.isAttributeSet(constraintDateAttribute) || 
							workItem.getValue(constraintDateAttribute) == constraintDateAttribute.getNullValue(auditableCommon, monitor)) {
						// There is a Constraint (different than "As Soon as Possible")
						// but there is no Constraint date defined
						TimeZone userTimeZone = saveParameter.getSaveOperationParameter().getUserTimeZone();
						// Both the summary and the description embed the date attribute's display
						// name.
						IAdvisorInfo info = collector.createProblemInfo(
								getSummary(constraintDateAttribute),
								getDescription(workItem, constraintDateAttribute, userTimeZone),
								ID);
						info.setProblemObject(workItem.getItemHandle());
						// The identifier of the constraint date attribute travels as data, so a
						// consumer can tell which attribute is lacking.
						info.setData(constraintDateAttribute.getIdentifier());
						collector.addInfo(info);
					}
				}
			}
		}
	}

	private String getDescription(IWorkItem workItem, IAttribute attribute, TimeZone userTimeZone) {
		// The message receives the attribute's display name and the work item id formatted for the
		// saving user's time zone.
		return NLS.bind(Messages.getServerString("RequiredConstraintDateAdvisor.ATTRIBUTE_NOT_SET_DESCRIPTION"), //$NON-NLS-1$
				attribute.getDisplayName(), WorkItemTextUtilities.formatWorkItemId(workItem, userTimeZone));
	}

	private String getSummary(IAttribute attribute) {
        return NLS.bind(Messages.getServerString("RequiredConstraintDateAdvisor.ATTRIBUTE_NOT_SET_SUMMARY"), attribute.getDisplayName()); //$NON-NLS-1$
    }

    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException {
		
        Object data = operation.getOperationData();
		// Operations whose data is not a save parameter are ignored.
		if (data instanceof ISaveParameter) {
			ISaveParameter saveParameter = (ISaveParameter) data;
			addProblems(advisorConfiguration, saveParameter, collector, monitor);
		}
	}
}
