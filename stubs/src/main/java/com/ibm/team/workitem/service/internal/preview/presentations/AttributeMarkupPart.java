// Stand-in for the work item presentation renderer: a part that shows one attribute of the work item.
package com.ibm.team.workitem.service.internal.preview.presentations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Named by its label, else by the attribute's display name.
 */
public abstract class AttributeMarkupPart extends PresentationMarkupPart {

	private IAttribute fAttribute;

	/** Called by the renderer with the initialization, before it asks for markup. */
	public void setAttribute(IAttribute attribute) {
		fAttribute = attribute;
	}

	public IAttribute getAttribute() {
		return fAttribute;
	}

	@Override
	public void fillPartName(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
		builder.plain(getLabel() != null ? getLabel() : fAttribute.getDisplayName());
	}
}
