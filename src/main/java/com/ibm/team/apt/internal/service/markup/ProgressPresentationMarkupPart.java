/*
 * Renders a work item's progress section in a preview presentation. The part title is the
 * configured label, or a localized default when none is set. In web or print contexts the content
 * is built on the server: the plan progress service computes progress for the item, a progress bar
 * strategy writes head definitions and body HTML, and the progress and quality texts follow as
 * plain text. Any exception there becomes a localized error line instead. In other contexts only a
 * marker comment is written.
 */
package com.ibm.team.apt.internal.service.markup;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.internal.common.progress.ProgressBarMarkupStrategy;
import com.ibm.team.apt.internal.service.progress.IPlanProgressService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.service.internal.preview.presentations.MarkupBuilder;
import com.ibm.team.workitem.service.internal.preview.presentations.PresentationMarkupPart;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProgressPresentationMarkupPart extends PresentationMarkupPart {

	@Override
	public void fillPartName(MarkupBuilder builder, IProgressMonitor monitor)
			throws TeamRepositoryException {
		String label = getLabel();
		if (label == null) label = Messages.getClientString("ProgressPresentationMarkupPart_PROGRESS"); //$NON-NLS-1$
		builder.plain(label);
	}

	@Override
	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// TODO use monitor
		builder.xml("<div style=\"margin-left: 19px;\">"); //$NON-NLS-1$
		// The opening and closing div are written on every path, so the markup stays balanced even
		// when the progress computation throws.
		if (isWebContext() || isPrintContext()) {
			try {
				IPlanProgressService service = getExtensionService(IPlanProgressService.class);
				IProgressInformation progressInformation = service.computeProgressForWorkItem(getItem(), false);
				IProgressLabelProvider labelProvider = service.getProgressLabelProvider(getItem());
				ProgressBarMarkupStrategy strategy = new ProgressBarMarkupStrategy(labelProvider, progressInformation);
				strategy.generateHead(getHeadDefinitions());
				StringBuilder progressHTML = new StringBuilder();
				strategy.generateBody(progressHTML);
				builder.xml(progressHTML.toString());
				builder.plain(labelProvider.getProgressText(progressInformation));
				builder.plain(" "); //$NON-NLS-1$
				builder.plain(labelProvider.getQualityText(progressInformation));
			} catch (Exception e) {
				//TODO log the error
				builder.plain(NLS.bind(Messages.getClientString("ProgressPresentationMarkupPart_ERROR"), e.getMessage())); //$NON-NLS-1$
			}
		} else {
			// Only this marker is emitted here; no progress data is computed outside web and print
			// contexts.
			builder.xml("<!-- clientMarkupPresentationOverride:com.ibm.team.apt.kind.internal.progress -->"); //$NON-NLS-1$
		}
		builder.xml("</div>"); //$NON-NLS-1$
	}

}
