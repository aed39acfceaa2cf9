// Stand-in for the work item component's server service: workflows, categories, enumerations, attributes and releases of project areas.
package com.ibm.team.workitem.service;

import com.ibm.team.links.common.ILink;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.IWorkItemConfiguration;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.sql.Timestamp;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkItemServer extends IWorkItemCommon {

	IAuditableServer getAuditableServer();

	IWorkItemConfiguration getWorkItemConfiguration();

	List<IWorkItemType> findWorkItemTypes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The workflow of the work item type, or null. */
	IWorkflowInfo getWorkflow(String workItemTypeId, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The workflow of the work item's type, or null. */
	IWorkflowInfo findWorkflowInfo(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	ICombinedWorkflowInfos findCombinedWorkflowInfos(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The workflows last found for the project area while its specification stayed the same, or null. */
	ICombinedWorkflowInfos findCachedCombinedWorkflowInfos(IProjectAreaHandle projectArea);

	/**
	 * The categories a process area is responsible for: those associated with a team area, or
	 * those of a project area associated with no team area.
	 */
	List<ICategory> findCategoriesOfProcessArea(IProcessAreaHandle processArea, ItemProfile<ICategory> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The enumeration of an enumeration attribute last resolved, or null. */
	IEnumeration<? extends ILiteral> findCachedEnumeration(IAttributeHandle attribute);

	/** The enumeration of an enumeration attribute, or null for an attribute of another type. */
	IEnumeration<? extends ILiteral> resolveEnumeration(IAttributeHandle attribute, IProgressMonitor monitor) throws TeamRepositoryException;

	/** A new attribute of the project area, saved. */
	IAttribute createAttribute(IProjectAreaHandle projectArea, String identifier, String attributeType, String displayName, IProgressMonitor monitor) throws TeamRepositoryException;

	/** A new attribute of the project area, not saved yet. */
	IAttribute createNewAttribute(IProjectAreaHandle projectArea, String identifier, String attributeType, String displayName, IProgressMonitor monitor) throws TeamRepositoryException;

	IAttribute saveAttribute(IAttribute attribute, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Whether the specification maps link types to the configurations of releases. */
	boolean hasOSLCLinkTypeMappings(IProjectAreaHandle projectArea) throws TeamRepositoryException;

	/** The deliverables of the project area whose configuration link targets the configuration. */
	List<IDeliverableHandle> getDeliverablesForConfiguration(String projectAreaId, String configurationURI) throws TeamRepositoryException;

	/** The link from the release to its configuration (its first link to a URI), or null. */
	ILink getConfigurationManagementLinkForRelease(IDeliverableHandle deliverable) throws TeamRepositoryException;

	/**
	 * The configuration that links of a mapped link type from the item take: that of the release
	 * of the work item's planned-for iteration; null for an unmapped type or without one. The
	 * item is named by a handle text whose parts are separated by ';', one of them its item id.
	 */
	String getConfigurationManagementUriByLinkType(IProjectAreaHandle projectArea, String item, String linkTypeId) throws TeamRepositoryException;

	/** Sets the time of the change event that tracked resource sets read. */
	void setChangeEventModifiedTimeForTRS(IChangeEvent event, Timestamp time);
}
