// Stand-in for the work item presentation renderer: the markup of one part of a work item's presentation.
package standin;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.preview.presentations.AttributeMarkupPart;
import com.ibm.team.workitem.service.internal.preview.presentations.IPresentationMarkupExtensionServiceProvider;
import com.ibm.team.workitem.service.internal.preview.presentations.MarkupBuilder;
import com.ibm.team.workitem.service.internal.preview.presentations.PresentationMarkupPart;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * <code>GET /workitem/presentation?id=&lt;number&gt;&amp;part=&lt;kind&gt;&amp;context=web|print|...[&amp;attribute=&lt;id&gt;][&amp;label=]</code>:
 * a new part of that kind (extension point {@link #PARTS_POINT}: elements with a
 * <code>kind</code> and a <code>class</code>) renders the work item; an attribute part shows the
 * attribute of that id. Answers the part's name, content and head definitions.
 */
public final class Presentation {

	public static final String PARTS_POINT = "com.ibm.team.workitem.service.presentationMarkupParts"; //$NON-NLS-1$

	private Presentation() {
	}

	public static void render(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			WorkItemServer workItems = (WorkItemServer) Server.current().getService(IWorkItemServer.class);
			IWorkItem workItem = workItems.findWorkItem(Integer.parseInt(String.valueOf(request.getParameter("id")))); //$NON-NLS-1$
			if (workItem == null) {
				throw new ItemNotFoundException("No work item " + request.getParameter("id")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Element element = Extensions.find(PARTS_POINT, "kind", String.valueOf(request.getParameter("part"))); //$NON-NLS-1$ //$NON-NLS-2$
			if (element == null) {
				throw new IllegalArgumentException("No presentation part " + request.getParameter("part")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			PresentationMarkupPart part = Extensions.create(element, PresentationMarkupPart.class);
			part.initialize(workItem, request.getParameter("context"), request.getParameter("label"), Server.current().getURL(), //$NON-NLS-1$ //$NON-NLS-2$
					Server.current().getService(IAuditableCommon.class), Server.current().getService(IPresentationMarkupExtensionServiceProvider.class));
			if (part instanceof AttributeMarkupPart) {
				IAttribute attribute = workItems.findAttribute(workItem.getProjectArea(), request.getParameter("attribute"), null); //$NON-NLS-1$
				if (attribute == null) {
					throw new IllegalArgumentException("No attribute " + request.getParameter("attribute")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				((AttributeMarkupPart) part).setAttribute(attribute);
			}
			MarkupBuilder name = new MarkupBuilder();
			part.fillPartName(name, null);
			MarkupBuilder content = new MarkupBuilder();
			part.fillPartContent(content, null);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("name", name.toString()); //$NON-NLS-1$
			result.put("content", content.toString()); //$NON-NLS-1$
			result.put("head", part.getHeadDefinitions()); //$NON-NLS-1$
			Host.writeJSON(response, result);
		} catch (TeamRepositoryException | RuntimeException e) {
			Host.sendError(response, e);
		}
	}
}
