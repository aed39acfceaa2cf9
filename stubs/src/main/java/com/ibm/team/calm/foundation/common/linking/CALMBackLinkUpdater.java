// Stand-in for the CALM foundation's updater of the back links that the targets of CALM links on other servers keep.
package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.ILinkType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * For each added or removed link to a URI whose link type is a CALM link type, the updater posts
 * to that URI a JSON object <code>{"action": "add" | "remove", "linkType": id, "resource": the
 * linked item's URL, "title": its comment[, "configuration": the link type's configuration]}</code>.
 */
public final class CALMBackLinkUpdater {

	private static final String PLUGIN_ID = "com.ibm.team.calm.foundation.common"; //$NON-NLS-1$
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final String fLinkedItemURL;
	private final String fLinkedItemComment;

	public CALMBackLinkUpdater(String linkedItemURL, String linkedItemComment) {
		fLinkedItemURL = linkedItemURL;
		fLinkedItemComment = linkedItemComment;
	}

	/**
	 * OK when every back link was updated; otherwise a status of each failure, warnings when
	 * problems are ignored, else errors.
	 */
	public IStatus updateBacklinks(IHttpClient client, Collection<IReference> added, Collection<IReference> removed, boolean ignoreProblems,
			Map<ILinkType, String> configurations) {
		List<IStatus> problems = new ArrayList<IStatus>();
		update(client, added, "add", ignoreProblems, configurations, problems); //$NON-NLS-1$
		update(client, removed, "remove", ignoreProblems, configurations, problems); //$NON-NLS-1$
		if (problems.isEmpty()) {
			return Status.OK_STATUS;
		}
		return new MultiStatus(PLUGIN_ID, 0, problems.toArray(new IStatus[problems.size()]), "Back links could not be updated", null); //$NON-NLS-1$
	}

	private void update(IHttpClient client, Collection<IReference> references, String action, boolean ignoreProblems, Map<ILinkType, String> configurations,
			List<IStatus> problems) {
		for (IReference reference : references) {
			ILink link = reference.getLink();
			CALMLinkTypeInformation information = link == null ? null : CALMLinkTypeInformationRegistry.getLinkTypeInformation(link.getLinkType());
			if (!reference.isURIReference() || information == null) {
				continue;
			}
			IURIReference target = (IURIReference) reference;
			Map<String, String> backLink = new LinkedHashMap<String, String>();
			backLink.put("action", action); //$NON-NLS-1$
			backLink.put("linkType", information.getItemLinkTypeId()); //$NON-NLS-1$
			backLink.put("resource", fLinkedItemURL); //$NON-NLS-1$
			backLink.put("title", fLinkedItemComment); //$NON-NLS-1$
			if (configurations.get(information.getItemLinkType()) != null) {
				backLink.put("configuration", configurations.get(information.getItemLinkType())); //$NON-NLS-1$
			}
			String failure;
			try {
				int status = client.post(target.getURI(), "application/json", MAPPER.writeValueAsString(backLink)); //$NON-NLS-1$
				failure = status >= 200 && status < 300 ? null : "HTTP " + status; //$NON-NLS-1$
			} catch (JsonProcessingException e) {
				throw new IllegalStateException(e);
			} catch (IOException e) {
				failure = e.getMessage();
			}
			if (failure != null) {
				problems.add(new Status(ignoreProblems ? IStatus.WARNING : IStatus.ERROR, PLUGIN_ID,
						"The back link at " + target.getURI() + " could not be updated: " + failure)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
