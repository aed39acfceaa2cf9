/*
 * Makes sure each ranking attribute configured for a project area has a hidden work item attribute
 * that stores its ranking sequence. synchronizeRankingAttributes loads the project area and
 * gathers attribute definition descriptors from the process configuration and the static registry,
 * dropping duplicate ids. For each descriptor with a ranking implementation, it looks up the
 * attribute named by its "attribute" parameter. If no descriptor has the built-in ranking id, the
 * built-in priority attribute is handled too. createRankingSequenceAttribute then finds or creates
 * the hidden attribute and keeps its localized label current.
 */
package com.ibm.team.apt.internal.service.projectarea;

import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.ReferenceAttributeProvider;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.process.CompositeNodeProvider;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.process.INodeProvider;
import com.ibm.team.apt.internal.common.process.ProcessConfigurationNodeProvider;
import com.ibm.team.apt.internal.common.process.StaticConfigurationDataRegistry;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.IFilter;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

class RankingAttributeHelper {
	
	/**
	 * Either of the two implementation names marks a descriptor as a ranking attribute.
	 */
	private static final String IMPLEMENTATION_NAME_V3= "com.ibm.team.apt.shared.client.RankingAttribute"; //$NON-NLS-1$
	private static final String IMPLEMENTATION_NAME= "com.ibm.team.apt.client.RankingAttribute"; //$NON-NLS-1$
	/**
	 * Parameter of a ranking descriptor whose value is the id of the attribute being ranked.
	 */
	private static final String ATTRIBUTE_PARAMETER_NAME= "attribute"; //$NON-NLS-1$
	
	/**
	 * Finding this id among the descriptors suppresses the priority fallback at the end of the
	 * sync.
	 */
	private static final String BUILTIN_RANKING_ATTRIBUTE_ID= "com.ibm.team.apt.attribute.planitem.ranking"; //$NON-NLS-1$
	/**
	 * Attribute definition id used as the sort-by attribute when no descriptor has
	 * BUILTIN_RANKING_ATTRIBUTE_ID.
	 */
	private static final String BUILTIN_RANKING_ATTRIBUTE_ENUM= "com.ibm.team.apt.attribute.planitem.priority"; //$NON-NLS-1$

	
	/** Synchronizes the ranking attribute definitions for the specified project */
	public static void synchronizeRankingAttributes(IWorkItemServer workItemServer, IPlanningCommon planingCommon, IPlanningItemStore store, IProjectAreaHandle projectArea, IProgressMonitor monitor)
		throws TeamRepositoryException
	{
		// make sure the process definition is loaded.
		try {
			store.fetchCompleteItem(projectArea, monitor);
		} catch (ItemNotFoundException e) {
			// project area not found, nothing to do
			return;
		}			

		IPlanningItemStore.IPlanningProcessStore proc= store.getProcessStore(projectArea, monitor);
		// The filter keeps state, and one instance is made per call, so ids are deduplicated only
		// within a single sync.
		IFilter<INode> ensureUnique= new IFilter<INode>() {
			private HashSet<String> fIds= new HashSet<String>();

			public boolean accept(INode element) {
				// HashSet.add returns false for an id already seen, so only the first descriptor
				// with a given id is kept; two descriptors with the same id yield one entry.
				return fIds.add(element.getAttribute("id")); //$NON-NLS-1$
			}};
				
		// Combines the process configuration nodes and the static configuration registry into one
		// source for the descriptor search.
		INodeProvider configProvider= new CompositeNodeProvider(new ReferenceAttributeProvider(proc, monitor), new INodeProvider[] {
				new ProcessConfigurationNodeProvider(proc),
				StaticConfigurationDataRegistry.getInstance()
		});
		List<IAttributeDefinitionDescriptor> attrs= ConfigurationElementFactory.allInstances(IAttributeDefinitionDescriptor.class, ensureUnique, configProvider, monitor);
		// Decides whether the priority fallback below runs.
		boolean foundBuiltInRankingAttribute= false;
		for (Iterator iterator= attrs.iterator(); iterator.hasNext();) {
			IAttributeDefinitionDescriptor attr= (IAttributeDefinitionDescriptor) iterator.next();
			// The |= keeps the flag true once any descriptor matches, while the loop still visits
			// and processes the remaining descriptors.
			foundBuiltInRankingAttribute |= BUILTIN_RANKING_ATTRIBUTE_ID.equals(attr.getId());
			String implementationName= attr.getImplementationName();
			if (IMPLEMENTATION_NAME.equals(implementationName) || IMPLEMENTATION_NAME_V3.equals(implementationName)) {
				// The parameter value is the attribute definition id looked up on the next line to
				// find the attribute being ranked.
				IParameter parameter= IParameter.FACTORY.findFirst(ATTRIBUTE_PARAMETER_NAME, attr.getParameters());
				IAttributeDefinitionDescriptor sortByAttribute= (IAttributeDefinitionDescriptor) planingCommon.findConfigurationElement2(IAttributeDefinitionDescriptor.class, parameter.getValue(), proc, monitor);
				// create hidden sequence attribute
				createRankingSequenceAttribute(workItemServer, projectArea, sortByAttribute, monitor);
			}
		}
		// The fallback runs only when no descriptor had the built-in ranking id, even if other
		// ranking attributes were processed above.
		if (!foundBuiltInRankingAttribute) {
			// no builtin ranking attribute found, create the sequence attribute for the builtin priority
			IAttributeDefinitionDescriptor sortByAttribute= (IAttributeDefinitionDescriptor) planingCommon.findConfigurationElement2(IAttributeDefinitionDescriptor.class, BUILTIN_RANKING_ATTRIBUTE_ENUM, proc, monitor);
			// create hidden sequence attribute
			createRankingSequenceAttribute(workItemServer, projectArea, sortByAttribute, monitor);
		}
	}

	
	/** create the hidden attribute that holds the rankings for the given attribute */
	protected static void createRankingSequenceAttribute(IWorkItemServer workItemServer, IProjectAreaHandle projectArea, IAttributeDefinitionDescriptor sortByAttribute, IProgressMonitor monitor)
		throws TeamRepositoryException
	{
		// The hidden id is the sort-by attribute id, a dot, then a fixed suffix, so the same
		// ranked attribute maps to the same sequence attribute on every sync. String.valueOf turns
		// a null id into "null".
		String targetId= String.valueOf(sortByAttribute.getId()) + '.' + "_pm7NmRYUEd6L1tNIGdz5qQ"; //$NON-NLS-1$

		IAttribute plannedForAttr= workItemServer.findAttribute(projectArea, targetId, monitor);
		// Built before the lookup so the create, retry and update paths all apply the same
		// localized label derived from the sort-by attribute's display name.
		String label= NLS.bind(Messages.getString("RankingAttributeHelper.LABEL_RANKING_ATTR"), sortByAttribute.getDisplayName()); //$NON-NLS-1$
		if (plannedForAttr == null) {
			try {
				// Created with the smallString type and no display name; the label and internal
				// flag are set on the new attribute before its first save.
				plannedForAttr= workItemServer.createNewAttribute(projectArea, targetId, "smallString", null, monitor); //$NON-NLS-1$
				plannedForAttr.setInternal(true);
				plannedForAttr.setDisplayName(label);
				workItemServer.saveAttribute(plannedForAttr, monitor);
			} catch (TeamRepositoryException e) {
				// probably concurrent creation, ignore and try again
				plannedForAttr= workItemServer.findAttribute(projectArea, targetId, monitor);
				// After a failed create, a successful lookup means another caller created the
				// attribute, so only its label is reconciled; otherwise the original exception is
				// rethrown.
				if (plannedForAttr != null) {
					setDisplayNameForRankingAttribute(workItemServer, label, plannedForAttr, monitor);					
				} else {
					throw e;
				}
			}
		} else {
			// The attribute already exists, so only its label may need updating.
			setDisplayNameForRankingAttribute(workItemServer, label, plannedForAttr, monitor);
		}
	}


	private static void setDisplayNameForRankingAttribute(IWorkItemServer workItemServer, String label, IAttribute plannedForAttr, IProgressMonitor monitor) throws TeamRepositoryException {
		// Saves only when the label differs, so repeated syncs with an unchanged label write
		// nothing.
		if (!label.equals(plannedForAttr.getDisplayName())) {
			// Edits a working copy of the found attribute, not the attribute itself, and saves
			// that copy.
			IAttribute attr= (IAttribute)plannedForAttr.getWorkingCopy();
			attr.setDisplayName(label);
			workItemServer.saveAttribute(attr, monitor);
		}		
	}
	
}
