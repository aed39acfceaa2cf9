// Stand-in for the work item component's OSLC compact rendering of a resource: title, icon and the sizes of its small and large previews.
package com.ibm.team.workitem.service.internal.oslc.representations;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IResponseContent;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.resources.ItemResource;
import com.ibm.team.workitem.service.internal.oslc.resources.SimpleResponseContent;
import com.ibm.team.workitem.service.internal.preview.presentations.MarkupUtil;

import java.net.URL;
import java.sql.Timestamp;

/**
 * An OSLC compact document; the previews show the resource's URL, which a browser asks for as
 * text/html.
 */
public abstract class CompactRenderingRepresentation extends AbstractResourceRepresentation {

	public static final ContentType COMPACT = new ContentType("application/x-oslc-compact+xml"); //$NON-NLS-1$

	private final IServerLabelProvider fLabelProvider;

	protected CompactRenderingRepresentation(IResource resource, IResourceRequest request, String baseURL, IServerLabelProvider labelProvider) {
		super(resource, request, COMPACT, baseURL);
		fLabelProvider = labelProvider;
	}

	protected abstract int getPreferredWidthForSmallPreview();

	protected abstract int getPreferredHeightForSmallPreview();

	protected abstract int getPreferredWidthForLargePreview();

	protected abstract int getPreferredHeightForLargePreview();

	protected abstract int getInitialHeightForPreview();

	public IResponseContent render() throws Exception {
		String url = escape(getURL());
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		xml.append("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:oslc=\"http://open-services.net/ns/core#\">\n"); //$NON-NLS-1$
		xml.append("<oslc:Compact rdf:about=\"").append(url).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append("<dcterms:title>").append(escape(getResource().getTitle())).append("</dcterms:title>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (getResource() instanceof ItemResource) {
			URL icon = fLabelProvider.getImageUrl(((ItemResource<?>) getResource()).findItem());
			if (icon != null) {
				xml.append("<oslc:icon rdf:resource=\"").append(escape(ResourceLocation.getRemoteResourceURL(icon.toURI(), getBaseURL()).toString())).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		preview(xml, "smallPreview", url, getPreferredWidthForSmallPreview(), getPreferredHeightForSmallPreview()); //$NON-NLS-1$
		preview(xml, "largePreview", url, getPreferredWidthForLargePreview(), getPreferredHeightForLargePreview()); //$NON-NLS-1$
		xml.append("</oslc:Compact>\n</rdf:RDF>\n"); //$NON-NLS-1$
		return new SimpleResponseContent(getContentType(), getCharset(), xml.toString());
	}

	private void preview(StringBuilder xml, String name, String url, int width, int height) {
		xml.append("<oslc:").append(name).append("><oslc:Preview>"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append("<oslc:document rdf:resource=\"").append(url).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append("<oslc:hintWidth>").append(width).append("px</oslc:hintWidth>"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append("<oslc:hintHeight>").append(height).append("px</oslc:hintHeight>"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append("<oslc:initialHeight>").append(getInitialHeightForPreview()).append("px</oslc:initialHeight>"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append("</oslc:Preview></oslc:").append(name).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String escape(String text) {
		return text == null ? "" : MarkupUtil.escape(text); //$NON-NLS-1$
	}

	public String getETag() throws TeamRepositoryException, BadRequestException {
		return getResource().getETag();
	}

	public int getMaxAge() {
		return 0;
	}

	public Timestamp getLastModified() {
		return null;
	}
}
