// Stand-in for the work item presentation renderer: a part of a work item's presentation, its name and content as markup.
package com.ibm.team.workitem.service.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The renderer makes a part for a work item in a context (<code>web</code>, <code>print</code>
 * or another, e.g. <code>rich</code> for a client that draws parts itself), then asks for its
 * name and content. Head definitions that a part adds go into the head of the page.
 */
public abstract class PresentationMarkupPart {

	public static final String WEB_CONTEXT = "web"; //$NON-NLS-1$
	public static final String PRINT_CONTEXT = "print"; //$NON-NLS-1$

	private IWorkItem fItem;
	private String fContext;
	private String fLabel;
	private String fRepositoryURI;
	private IAuditableCommon fAuditableCommon;
	private IPresentationMarkupExtensionServiceProvider fServices;
	private final Map<String, String> fHeadDefinitions = new LinkedHashMap<String, String>();

	/** Called by the renderer once, before it asks for markup. */
	public void initialize(IWorkItem item, String context, String label, String repositoryURI, IAuditableCommon auditableCommon, IPresentationMarkupExtensionServiceProvider services) {
		fItem = item;
		fContext = context;
		fLabel = label;
		fRepositoryURI = repositoryURI;
		fAuditableCommon = auditableCommon;
		fServices = services;
	}

	public abstract void fillPartName(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException;

	public IWorkItem getItem() {
		return fItem;
	}

	/** The label the presentation gives the part, or null. */
	public String getLabel() {
		return fLabel;
	}

	public boolean isWebContext() {
		return WEB_CONTEXT.equals(fContext);
	}

	public boolean isPrintContext() {
		return PRINT_CONTEXT.equals(fContext);
	}

	/** The definitions for the page's head, by key; parts add to it. */
	public Map<String, String> getHeadDefinitions() {
		return fHeadDefinitions;
	}

	public <T> T getExtensionService(Class<T> serviceInterface) {
		return fServices.getExtensionService(serviceInterface);
	}

	public String getRepositoryURI() {
		return fRepositoryURI;
	}

	public IAuditableCommon getAuditableCommon() {
		return fAuditableCommon;
	}
}
