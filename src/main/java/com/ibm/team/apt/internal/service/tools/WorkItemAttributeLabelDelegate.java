/*
 * Pairs a work item with one of its attributes so a label can be produced for that attribute's
 * current value on the work item. getLabelProvider finds the work item's workflow info and builds
 * a provider for the attribute from it, and getValue reads the value that provider then labels.
 * Equality and hashing use only that value, so delegates for different work items or attributes
 * holding equal values compare equal.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.AttributeServerLabelProviderFactory;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Holds a work item and attribute and knows how to provide a label for the work item value of the attribute. 
 */
public class WorkItemAttributeLabelDelegate {
    private final IWorkItem fWorkItem;
    private final IAttribute fAttribute;

    public WorkItemAttributeLabelDelegate(IWorkItem workItem, IAttribute attribute) {
        fWorkItem = workItem;
        fAttribute = attribute;
    }

    public IServerLabelProvider getLabelProvider(IWorkItemServer workItemServer, IAuditableServer auditableServer) throws TeamRepositoryException {
        // With a NullProgressMonitor, the workflow lookup reports its progress nowhere and is
        // never cancelled through the monitor.
        IWorkflowInfo workflowInfo = workItemServer.findWorkflowInfo(fWorkItem, new NullProgressMonitor());
        return AttributeServerLabelProviderFactory.createLabelProvider(fAttribute, auditableServer, workflowInfo);
    }

    public Object getValue() {
        return fWorkItem.getValue(fAttribute);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        Object value = getValue();
        // A null value hashes to 31 * 1 + 0 = 31, which keeps this consistent with equals treating
        // two null values as equal.
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass())
            return false;
        Object value = getValue();
        Object otherValue = ((WorkItemAttributeLabelDelegate) obj).getValue();
        if (value == null) {
            if (otherValue != null)
                return false;
        } else if (!value.equals(otherValue))
            return false;
        return true;
    }
}
