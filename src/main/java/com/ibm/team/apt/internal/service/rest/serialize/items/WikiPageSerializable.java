/*
 * Serializes an attached wiki page into an AttachedPageDTO holding its wiki id and full source
 * text. The page is fetched with PROFILE, then its content is streamed through the repository's
 * content service into memory and decoded with the encoding stored on that content.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.dto.AttachedPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class WikiPageSerializable extends AbstractItemUIItemSerializable<IWikiPageHandle,AttachedPageDTO> {

	public static final String[] PROFILE = 
		{IWikiPage.ITEM_ID_PROPERTY, IWikiPage.WIKI_ID_PROPERTY, IWikiPage.CONTENT_PROPERTY};
	
	public WikiPageSerializable(IWikiPageHandle target) {
		super(target);
	}
	
	@Override
	public AttachedPageDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		AttachedPageDTO result = super.serialize(cx);
		// PROFILE must include the content property, otherwise getContent has nothing to stream.
		IWikiPage wikiPage = (IWikiPage) cx.fetchItem(fTarget, PROFILE);
		result.setWikiId(wikiPage.getWikiID());
        IContent content= wikiPage.getContent();
        // The whole page is buffered in memory before decoding, so the DTO holds the complete
        // source.
        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        cx.getService(IContentService.class).retrieveContent(content, stream);
        try {
			// Decoding uses the content's own character encoding rather than a platform default.
			String pageContent = new String(stream.toByteArray(),content.getCharacterEncoding());
			result.setWikiSource(pageContent);
		} catch (UnsupportedEncodingException e) {
			// An encoding name the JVM does not support surfaces as a TeamRepositoryException, the
			// only checked exception serialize declares.
			throw new TeamRepositoryException(e);
		}
		
		return result;
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}


	@Override
	protected AttachedPageDTO createDTO() {
		return RestFactory.eINSTANCE.createAttachedPageDTO();
	}
}
