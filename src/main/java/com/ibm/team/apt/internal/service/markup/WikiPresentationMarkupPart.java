/*
 * Renders a wiki-formatted attribute of a work item as XHTML. The attribute value is turned into a
 * string and run through a transformer that is built lazily once per part instance and then
 * reused. The transformer detects item references against the repository URI and the item's
 * project area, and resolves attachment references and variables through the auditable common
 * service. It transforms with the safe option set. Transformation errors are written as a
 * localized plain-text message instead of markup.
 */
package com.ibm.team.apt.internal.service.markup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.wiki.transformer.AuditableCommonVariableResolver;
import com.ibm.team.workitem.common.internal.wiki.transformer.DefaultReferenceDetector;
import com.ibm.team.workitem.common.internal.wiki.transformer.IItemReferenceDetector;
import com.ibm.team.workitem.common.internal.wiki.transformer.Transformer;
import com.ibm.team.workitem.common.internal.wiki.transformer.WorkItemAttachmentReferenceTransformer;
import com.ibm.team.workitem.service.internal.preview.presentations.AttributeMarkupPart;
import com.ibm.team.workitem.service.internal.preview.presentations.MarkupBuilder;

import java.net.URI;
import java.util.EnumSet;

import org.eclipse.core.runtime.IProgressMonitor;

public class WikiPresentationMarkupPart extends AttributeMarkupPart {
    /**
     * Content type given to image references outside print contexts, replacing whatever type the
     * attachment transform set.
     */
    private static final String DEFAULT_CT= "application/octet-stream"; //$NON-NLS-1$
	private Transformer fTransformer;
    private EnumSet<Transformer.Option> fOptions;

	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor) throws TeamRepositoryException {
	    Object value = getItem().getValue(getAttribute());
	    // A null attribute value writes nothing at all, not even an error line.
	    if (value != null) {
	    	String wiki = String.valueOf(value);
		    try {
		        String xhtml = getTransformer().transform(wiki, getOptions());
		        builder.xml(xhtml);
		    } catch (Exception e) {
		        builder.plain(NLS.bind(Messages.getClientString("WikiPresentationMarkupPart_ERROR"), e.getMessage())); //$NON-NLS-1$
		    }
	    }
	}

	@SuppressWarnings("serial")
    protected Transformer getTransformer()
	{
	    if (fTransformer == null) {
	    	fTransformer = new Transformer();
		    fTransformer.setItemReferenceDetector(new DefaultReferenceDetector(URI.create(getRepositoryURI()), getItem().getProjectArea(), true));
		    fTransformer.setReferenceTransformer(new WorkItemAttachmentReferenceTransformer(getAuditableCommon()) {
				@Override
				public void transform(IItemReferenceDetector.Reference reference) {
					super.transform(reference);
					// The normal attachment transform runs first; only afterwards is the type
					// overridden, and print contexts keep the detected type.
					if (isImage(reference) && !isPrintContext()) {
						reference.setContentType(DEFAULT_CT);
					}
				}
	        });
		    fTransformer.setVariableResolver(new AuditableCommonVariableResolver(getAuditableCommon()));
	    }
	    return fTransformer;
	}

    private boolean isImage(IItemReferenceDetector.Reference reference) {
		String contentType = reference != null ? reference.getContentType() : null;
		// A null reference or null content type counts as an image, so such references also get
		// the default type when not printing.
		if ((contentType == null) || contentType.startsWith("image")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	protected EnumSet<Transformer.Option> getOptions() throws TeamRepositoryException {
	    if ( fOptions == null) {
	    	// The field holds the same set object as Transformer.SAFE_OPTIONS, not a copy.
	    	fOptions = Transformer.SAFE_OPTIONS;
	    }
        return fOptions;
    }
}
