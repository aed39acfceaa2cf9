/*
 * Serializes a wiki page together with its full source text: after the superclass fields, it
 * fetches the page, records its wiki id, streams the stored content into memory through the
 * content service, and decodes the bytes with the character encoding recorded on the content.
 * createDTO supplies the AttachedPageDTO that is filled.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.AttachedPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class WikiPageSerializable 
extends AbstractItemUIItemSerializable<IWikiPageHandle, AttachedPageDTO> 
{

	public WikiPageSerializable(IWikiPageHandle target) {
		super(target);
	}
	
	@Override
	public AttachedPageDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		AttachedPageDTO result = super.serialize(cx);
		IWikiPage wikiPage = (IWikiPage) cx.fetchItem(fTarget);
		result.setWikiId(wikiPage.getWikiID());
		IContent content = wikiPage.getContent();
		// The whole page content is buffered in memory before decoding, so memory use grows with
		// page size.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		cx.getService(IContentService.class).retrieveContent(content, stream);
		String pageContent;
		try {
			// If the JVM does not support the recorded encoding name, the
			// UnsupportedEncodingException is wrapped so callers only see the declared
			// TeamRepositoryException.
			pageContent = new String(stream.toByteArray(), content.getCharacterEncoding());
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		}
		result.setWikiSource(pageContent);
		return result;
	}

	@Override
	protected AttachedPageDTO createDTO() {
		return RestFactory.eINSTANCE.createAttachedPageDTO();
	}

}
