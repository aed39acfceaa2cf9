/*
 * Creates the minimal and maximal estimate work item attributes for a project area when they are
 * absent, with labels localized for that project area. updateEnablement builds the localization
 * context and calls ensureAttributeCreated for each id. If a create fails, the attribute is looked
 * up again, so one created by a concurrent caller is accepted.
 */
package com.ibm.team.apt.internal.service.projectarea;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import org.eclipse.core.runtime.IProgressMonitor;

public class TempoInitializationHelper {
	
	/**
	 * Public identifiers; their string forms are the attribute ids given to the work item server.
	 */
	public static final Identifier<IAttribute> ATTRIBUTEID_MINIMAL= Identifier.create(IAttribute.class, "com.ibm.team.apt.estimate.minimal");
	public static final Identifier<IAttribute> ATTRIBUTEID_MAXIMAL= Identifier.create(IAttribute.class, "com.ibm.team.apt.estimate.maximal");
	
	/**
	 * Repeat calls create nothing once both attributes exist.
	 */
	public static void updateEnablement(IWorkItemServer workItemServer, IAuditableServer auditableServer, IProjectAreaHandle projectArea, IProgressMonitor monitor)
		throws TeamRepositoryException
	{
		// both estimate attributes are always created
		LocalizationContext ctx= LocalizationContext.createProjectAreaContext(auditableServer, projectArea, monitor);
		// The localized label is applied only when the attribute is created; an existing attribute
		// keeps its current label.
		ensureAttributeCreated(ATTRIBUTEID_MINIMAL.getStringIdentifier(), Messages.getString(ctx, "TempoInitializationHelper.MINIMAL_ESTIMATE"), projectArea, workItemServer, monitor); //$NON-NLS-1$
		ensureAttributeCreated(ATTRIBUTEID_MAXIMAL.getStringIdentifier(), Messages.getString(ctx, "TempoInitializationHelper.MAXIMAL_ESTIMATE"), projectArea, workItemServer, monitor); //$NON-NLS-1$
	}
	
	/** if not existing, creates an attribute for Tempo, using the given id, label and creation context */
	private static void ensureAttributeCreated(String id, String label, IProjectAreaHandle context, IWorkItemServer workItemServer, IProgressMonitor monitor)
		throws TeamRepositoryException
	{ 
		if (workItemServer.findAttribute(context, id, monitor) == null) {
			try {
				// Created with the duration type.
				workItemServer.createAttribute(context, id, "duration", label, monitor); //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				// probably concurrent creation, ignore
				if (workItemServer.findAttribute(context, id, monitor) == null) {
					// Rethrows only when the attribute is still missing, so a failure caused by
					// another creator is swallowed.
					throw e;
				}
				// else all good
			}
		}
	}
	
}
