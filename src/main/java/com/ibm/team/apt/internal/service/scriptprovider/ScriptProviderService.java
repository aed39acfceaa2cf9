package com.ibm.team.apt.internal.service.scriptprovider;

import com.ibm.team.apt.internal.common.plantype.IStaticConfigurationElement;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.rtc.common.scriptengine.environment.AbstractScriptFeature;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves scripts as one plain-text response, with each script's source separated from the next by
 * SCRIPT_DELIMITER.
 */
public class ScriptProviderService extends TeamRawService implements IScriptProviderService {
	
		
	/**
	 * Written only between scripts, never after the last one, so a client can split the body on
	 * this exact string.
	 */
	private static final String SCRIPT_DELIMITER = "\r\n\r\n--a1a1bf4aa1b34a2db01610882541df6b----\r\n\r\n";
	
	@Override
	public void perform_GET(String feature, HttpServletRequest req,	HttpServletResponse resp) throws IOException {

	    List<AbstractScriptFeature> effectiveScripts = new ArrayList<AbstractScriptFeature>();

		String currentScope = req.getParameter("scope");
		    
		String etag = null;
		// Only this scope computes an etag. For any other scope the etag stays null and no 304
		// check is made.
		if ("agilePlanning".equals(currentScope)) {
		    String projectAreaID = req.getParameter("projectAreaId");
		    // The project area id is required for this scope. Without it the client gets a 400 and
		    // no body is written.
		    if (projectAreaID == null) {
		        resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "missing project area item id");
		        return;
		    }
		    
		    try {
				IAuditableServer work = (IAuditableServer) getService(IAuditableServer.class);
				IIterationPlanService pservice = (IIterationPlanService) getService(IIterationPlanService.class);
				IProjectArea projectArea = (IProjectArea) work.resolveAuditable((IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(
						UUID.valueOf(projectAreaID), null), ItemProfile.PROJECT_AREA_DEFAULT, null);
				// The etag is the project area's modification time in milliseconds. Any change to
				// the project area therefore makes cached copies stale.
				etag = Long.toString(projectArea.modified().getTime());

				// On a match the 304 status is already set. Returning here keeps the body from
				// being written.
				if (isNotModified(req, resp, etag)) {
				    return;
				}
				// The extra web UI code that the planning configuration names: the script that the
				// plug-in ships for an element's implementation.
				for (IStaticConfigurationElement element : pservice.findConfigurationElements2(IStaticConfigurationElement.class, pservice.getItemStore().getProcessStore(projectArea, null), null)) {
				    final String name = element.getImplementationName();
				    URL script = name == null ? null : APTServicePlugin.getDefault().getBundle().getEntry("scripts/" + name + ".js"); //$NON-NLS-1$ //$NON-NLS-2$
				    if (script != null) {
				        final String source;
				        try (InputStream in = script.openStream()) {
				            source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				        }
				        effectiveScripts.add(new AbstractScriptFeature() {
				            public String getSourceName() { return name; }
				            public String getSource() { return source; }
				        });
				    }
				}

		    } catch (TeamRepositoryException e) {
		        // A lookup failure is only logged. The response is still written, with a null
		        // etag.
		        APTServicePlugin.getDefault().log("Can't load extra WebUI code (process spec)", e); //$NON-NLS-1$
		    }

		}
		
		ServerHttpUtil.setETagHeader(resp, etag); 
		ServerHttpUtil.setContentType(HttpUtil.MediaType.TEXT_PLAIN, ServerHttpUtil.getCharset(req), resp);		
		
	    PrintWriter out = resp.getWriter();
	    try {
			resp.setHeader("Cache-Control", ServerHttpUtil.cacheControlHeaderValue(0));
			
			int scriptCount = effectiveScripts.size();
			for (AbstractScriptFeature s : effectiveScripts) {
				// Each script is written as a comment header with its name, then the source, then
				// a sourceURL marker so browser debuggers show it under that name.
				out.append("// ").append(s.getSourceName()).append("\r\n\r\n\r\n"); //$NON-NLS-1$
			    out.append(s.getSource());
			    out.append("\r\n//@ sourceURL=").append(s.getSourceName());
			    // Post-decrement: with 3 scripts, the delimiter follows the first and second but
			    // not the third.
			    if (scriptCount-- > 1) {
					out.append(SCRIPT_DELIMITER);
				}
			}
	    } finally {
	        // Closing in finally ends the response even if writing a script throws.
	        out.close();
	    }
	}


	/**
	 * Sets the <code>304, Not Modified</code> status on the provided response
	 * and returns <code>true</code> if the client specifies the same etag value
	 * using the <code>If-None-Match</code> HTTP header, else returns
	 * <code>false</code>.
	 * 
	 * @param req
	 *            the request object for special etag information.
	 * @param resp
	 *            the response object, on which the status might be set.
	 * @param etag
	 *            the etag value that we'll check as provided in the
	 *            <code>If-None-Match</code> header.
	 * @return <code>true</code> if the etags match, else <code>false</code>
	 */
	private boolean isNotModified(HttpServletRequest req, HttpServletResponse resp, String etag) {
	    if (ServerHttpUtil.eTagsMatch(req, "If-None-Match", etag)) { //$NON-NLS-1$
	        resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
	        return true;
	    } else {
	        return false;
	    }
	}

}
