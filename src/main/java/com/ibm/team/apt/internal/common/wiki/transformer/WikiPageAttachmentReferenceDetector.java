/*
 * Narrows the default link detection to attachments: a reference the parent class finds is kept
 * only when its location's item type is the wiki attachment type, and any other link gives null.
 */
package com.ibm.team.apt.internal.common.wiki.transformer;

import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.internal.wiki.transformer.DefaultReferenceDetector;

import java.net.URI;

/**
 * Reports only the links to wiki page attachments; the reference's location is the
 * attachment's.
 */
public class WikiPageAttachmentReferenceDetector extends DefaultReferenceDetector {

	public WikiPageAttachmentReferenceDetector(URI repositoryURI, IProjectAreaHandle projectArea, boolean repositoryOnly) {
		super(repositoryURI, projectArea, repositoryOnly);
	}

	@Override
	public Reference detect(String link) {
		Reference reference = super.detect(link);
		// Item types are compared by identity, not by equals.
		return reference != null && reference.getLocation().getItemType() == IWikiPageAttachment.ITEM_TYPE ? reference : null;
	}
}
