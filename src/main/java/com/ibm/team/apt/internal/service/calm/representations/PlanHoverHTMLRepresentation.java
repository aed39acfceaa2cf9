/*
 * Renders an HTML hover page for a plan. The nested Handler gathers the item service, the plan
 * progress service and the first client locale. render rejects any resource that is not a
 * PlanResource, computes the plan's progress, fetches its owning process area and iteration, and
 * lets IterationPlanUtil.buildPlanHover write the body. createHtml then wraps that body in a full
 * HTML document whose head holds a charset meta tag, the collected head definitions and two
 * scripts, and whose body on load applies bidi styles and reports its height to the parent frame.
 * Responses may be cached for 300 seconds and carry no ETag or last-modified time.
 */
package com.ibm.team.apt.internal.service.calm.representations;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.progress.ProgressBarMarkupStrategy;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.common.util.IterationPlanUtil;
import com.ibm.team.apt.internal.service.calm.PlanResource;
import com.ibm.team.apt.internal.service.progress.IPlanProgressService;
import com.ibm.team.apt.internal.service.tools.IServiceProvider;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IResponseContent;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IRepresentationHandler;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceRepresentation;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.UnacceptableMediaTypeException;
import com.ibm.team.workitem.service.internal.oslc.representations.AbstractResourceRepresentation;
import com.ibm.team.workitem.service.internal.oslc.resources.SimpleResponseContent;
import com.ibm.team.workitem.service.internal.preview.presentations.MarkupUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PlanHoverHTMLRepresentation extends AbstractResourceRepresentation {
	public static final class Handler extends AbstractService implements IRepresentationHandler, IServiceProvider{

    	@Override
        public IResourceRepresentation createResourceRepresentation(
                IResource resource,
                IResourceRequest request,
                ContentType contentType) {
            IRepositoryItemService repoItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			IPlanProgressService planProgressService = (IPlanProgressService)getService(IPlanProgressService.class);
			// Only the first locale of the client enumeration is used; an empty enumeration makes
			// nextElement throw NoSuchElementException.
			return new PlanHoverHTMLRepresentation(resource, request, getPublicRepositoryURL(),
            		repoItemService, planProgressService,
            	    (Locale) getClientLocales().nextElement(), contentType);
        }
	}

	private IRepositoryItemService fRepositoryItemService = null;
	private IPlanProgressService fPlanProgressService = null;
	private Locale fClientLocale = null;
	/**
	 * Created lazily in render and kept for the lifetime of this instance; it is passed to
	 * buildPlanHover and its values are written verbatim into the page head by createHeader.
	 */
	private Map<String, String> fHeadDefinitions;

    public PlanHoverHTMLRepresentation(
    		IResource resource,
            IResourceRequest request,
            String publicRepositoryURI,
            IRepositoryItemService repositoryItemService,
			IPlanProgressService planProgressService,
			Locale clientLocale,
			ContentType contentType) {
		super(resource,
				request,
				contentType,
				publicRepositoryURI);

		fRepositoryItemService = repositoryItemService;
		fPlanProgressService = planProgressService;
		fClientLocale = clientLocale;
    }

    public IResponseContent render() throws Exception{

    	// Only allow content negotiation if it was on a plan. Other types of content negotiation are not allowed
    	validateResource();
    	PlanResource planResource = (PlanResource) getResource();
		IIterationPlanRecord plan = (IIterationPlanRecord) planResource.findItem();

		IProgressInformation progressInformation = fPlanProgressService.computeProgressForPlan(plan, true);
		IProgressLabelProvider progressProvider = fPlanProgressService.getProgressLabelProvider(plan);
		// The strategy wraps the same label provider and progress information that buildPlanHover
		// also receives, and it is passed on to createHtml.
		ProgressBarMarkupStrategy progressBarMarkupStrategy = new ProgressBarMarkupStrategy(progressProvider, progressInformation);

		if (fHeadDefinitions == null) {
	    	fHeadDefinitions = new HashMap<String, String>();
		}

		StringBuffer body = new StringBuffer();
		// Owner and iteration are resolved from the plan's handles through the repository item
		// service before the hover is built.
		IProcessArea owner = (IProcessArea) fRepositoryItemService.fetchItem(plan.getOwner(), null);
		IIteration iteration = (IIteration) fRepositoryItemService.fetchItem(plan.getIteration(), null);
		// The final flag is true only when the negotiated content type is exactly HOVER_HTML.
		IterationPlanUtil.buildPlanHover(fHeadDefinitions,
				body, plan, owner, iteration, progressBarMarkupStrategy, progressProvider, progressInformation,
				fClientLocale, MarkupUtil.getFont(), ContentType.HOVER_HTML.equals(getContentType()));
		StringBuilder content = createHtml(body, progressBarMarkupStrategy);

		// The response uses the negotiated content type and the same charset that createHeader
		// declares in the meta tag.
		return new SimpleResponseContent(getContentType(), getCharset(), content.toString() );
    }

    private void validateResource() throws Exception {
		if (!(getResource() instanceof PlanResource)){
    		// The exception carries the value of the requested content type.
    		throw new UnacceptableMediaTypeException(getContentType().getValue());
    	}
    }

    private StringBuilder createHtml(StringBuffer body, ProgressBarMarkupStrategy progressMarkupStrategy) {
		StringBuilder html = new StringBuilder();
		// HTML tag
		Html.HTML.open(html);
			// HTML head tag
			Html.HEAD.open(html);
			// Head order is the charset meta tag, then the collected head definitions, then the
			// resize script and the bidi script.
			createHeader(html, progressMarkupStrategy);
			// add script to notify parent of size change
			createResizeHandler(html);
			appendBidiScript(html);
			Html.HEAD.close(html);
			// HTML body tag
			Html.BODY.open(html, new Html.Attribute("onLoad", "jazz.app.iframeI18n.updateBidiStyles();handleSize()"));
			Html.append(html, body);
			Html.BODY.close(html);
		Html.HTML.close(html);

		return html;
	}

	private void createHeader(StringBuilder buffer, ProgressBarMarkupStrategy progressMarkupStrategy) {
		// Add the meta-content
		buffer.append(String.format("<meta http-equiv=\"content-type\" content=\"text/html; charset=%s\">", getCharset().name())); //$NON-NLS-1$

		// HashMap iteration order is unspecified, so the head entries appear in no guaranteed
		// order.
		for (String headContent : fHeadDefinitions.values()) {
			buffer.append(headContent);
		}
	}

	private void createResizeHandler(StringBuilder buffer) {
		// Relative path that climbs three levels to the web resources; the script supplies
		// jazz.util.iframe.getDocumentHeight used by handleSize.
		String jsPath = "../../../web/jazz.util/iframe.js"; //$NON-NLS-1$
		buffer.append("\n<script src=\"" + jsPath +"\"></script>\n"); //$NON-NLS-1$ //$NON-NLS-2$

		buffer.append("\n<script type=\"text/javascript\">\n"); //$NON-NLS-1$
		buffer.append("function handleSize() {\n"); //$NON-NLS-1$
		buffer.append("  if (window.postMessage && window.parent) {\n"); //$NON-NLS-1$
		buffer.append("    var newPreviewHeight = jazz.util.iframe.getDocumentHeight();\n"); //$NON-NLS-1$
		// The height is posted twice, under the prefixes oslc-preview-height: and
		// jazz-compact-rendering-preview-height:, to any parent origin; a height of 180 gives
		// oslc-preview-height:180. Nothing is sent when postMessage or a parent window is missing.
		buffer.append("    var resizeMessage = \"oslc-preview-height:\" + newPreviewHeight;\n"); //$NON-NLS-1$
		buffer.append("    window.parent.postMessage(resizeMessage, \"*\");\n"); //$NON-NLS-1$
		buffer.append("    resizeMessage = \"jazz-compact-rendering-preview-height:\" + newPreviewHeight;\n"); //$NON-NLS-1$
		buffer.append("    window.parent.postMessage(resizeMessage, \"*\");\n"); //$NON-NLS-1$
		buffer.append("  }\n"); //$NON-NLS-1$
		buffer.append("}\n"); //$NON-NLS-1$
		buffer.append("</script>\n"); //$NON-NLS-1$
	}

	private void appendBidiScript(StringBuilder buffer) {
		// Provides jazz.app.iframeI18n.updateBidiStyles, which the body's onLoad calls.
		String jsPath = "../../../web/jazz.app/iframeI18n.js"; //$NON-NLS-1$
		buffer.append("\n<script src=\"" + jsPath +"\"></script>\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

    /**
     * @return Always null, no etag is computed
     */
    public String getETag() throws TeamRepositoryException, BadRequestException {
        return null;
    }

    /**
     * @return The number of seconds in which the underlying resource can be cached
     */
    public int getMaxAge() throws TeamRepositoryException, BadRequestException {
    	// Clients may cache the hover for 300 seconds, which is five minutes.
    	return 300;
    }

    /**
     * @return Always null, no last-modified time is computed
     */
    public Timestamp getLastModified() throws TeamRepositoryException, BadRequestException {
    	return null;
    }

}
