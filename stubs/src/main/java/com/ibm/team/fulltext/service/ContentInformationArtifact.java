// Stand-in for the full-text component's artifact whose text is stored content.
package com.ibm.team.fulltext.service;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * The text is read from the content when the artifact is indexed: decoded with the given
 * character encoding, else the content's, else UTF-8. Only text is indexed: a content whose type
 * (the given one, else the content's) is not text/*, or a null content, gives no text.
 */
public class ContentInformationArtifact implements IInformationArtifact {

	private final IContentService fContentService;
	private final URIReference fReference;
	private final String fTitle;
	private final IContent fContent;
	private final String fContentType;
	private final String fCharacterEncoding;
	private final URIReference fContainer;
	private final long fModified;
	private UUID fContext;
	private UUID fContainerContext;
	private UUID fOwner;

	public ContentInformationArtifact(IContentService contentService, URIReference reference, String title, IContent content, String contentType, String characterEncoding, URIReference container, long modified) {
		fContentService = contentService;
		fReference = reference;
		fTitle = title;
		fContent = content;
		fContentType = contentType;
		fCharacterEncoding = characterEncoding;
		fContainer = container;
		fModified = modified;
	}

	public URIReference getReference() {
		return fReference;
	}

	public String getTitle() {
		return fTitle;
	}

	public String getText() throws TeamRepositoryException {
		String type = fContent == null ? null : fContentType != null ? fContentType : fContent.getContentType();
		if (type == null || !type.startsWith("text/")) { //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		fContentService.retrieveContent(fContent, out);
		String encoding = fCharacterEncoding != null ? fCharacterEncoding : fContent.getCharacterEncoding() != null ? fContent.getCharacterEncoding() : "UTF-8"; //$NON-NLS-1$
		try {
			return out.toString(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public URIReference getContainer() {
		return fContainer;
	}

	public UUID getContext() {
		return fContext;
	}

	public void setContext(UUID context) {
		fContext = context;
	}

	public UUID getContainerContext() {
		return fContainerContext;
	}

	public void setContainerContext(UUID containerContext) {
		fContainerContext = containerContext;
	}

	public UUID getOwner() {
		return fOwner;
	}

	public void setOwner(UUID owner) {
		fOwner = owner;
	}

	public long getModified() {
		return fModified;
	}
}
