// Stand-in for the work item component's access to work item types, attributes and workflows.
package com.ibm.team.workitem.common;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkItemCommon {

	IAuditableCommon getAuditableCommon();

	IWorkItemType findWorkItemType(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException;

	IAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The built-in attributes of the project area. */
	List<IAttributeHandle> findBuiltInAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The workflow of the work item's type, or null. */
	IWorkflowInfo findCachedWorkflowInfo(IWorkItem workItem);

	/** The team area of the work item's category, else its project area. */
	IProcessArea findProcessArea(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;
}
