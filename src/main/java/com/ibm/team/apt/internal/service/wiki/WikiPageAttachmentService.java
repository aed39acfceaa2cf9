/*
 * Serves a wiki page attachment's content over HTTP GET, where the attachment is named by the
 * itemId request parameter. The parameter is parsed into a UUID and an attachment handle, and the
 * full item is fetched. Its content is then streamed to the response with the stored encoding, a
 * content type passed through SecurityHelper and a Content-Disposition header. The header's form
 * depends on the User-Agent: matching browsers get a plain filename, others get the UTF-8
 * percent-encoded filename* form.
 */
package com.ibm.team.apt.internal.service.wiki;

import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachmentHandle;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachmentService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.permission.SecurityHelper;
import com.ibm.team.workitem.service.internal.util.HttpUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WikiPageAttachmentService extends TeamRawService implements IWikiPageAttachmentService {
	@Override
	public void perform_GET(String id, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		// Must specify the attachment
		String itemId = request.getParameter("itemId");  //$NON-NLS-1$
		// A missing parameter sets 400 with setStatus, so no error body is written, unlike the 500
		// paths below, which use sendError.
		if (itemId == null) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		UUID uuid;

		try {
			// A malformed UUID string throws IllegalArgumentException, which is also answered with
			// 400.
			uuid = UUID.valueOf(itemId);
		} catch(IllegalArgumentException e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		IWikiPageAttachmentHandle handle = (IWikiPageAttachmentHandle)IWikiPageAttachment.ITEM_TYPE.createItemHandle(uuid, null);

		if (handle == null) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The itemId does not represent an attachment."); //$NON-NLS-1$
			return;
		}
		
		try {
			// A missing item or any other repository failure reaches the catch below and becomes a
			// 500 carrying the exception's message.
			IWikiPageAttachment attachment = (IWikiPageAttachment) ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(handle, IRepositoryItemService.COMPLETE);
			IContent content = attachment.getContent();
			if (content == null) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The attachment has not content."); //$NON-NLS-1$
				return;
			}

			response.setCharacterEncoding(content.getCharacterEncoding());
			response.setContentType(SecurityHelper.getContentTypeForUntrustedRequest(content.getContentType()));
			// The attachment's UUID string is the ASCII fallback name used when the real name
			// cannot be sent plainly.
			response.addHeader("Content-Disposition", createContentDispositionForAttachment(attachment.getName(), attachment.getItemId().getUuidValue(), useSimpleHeaders(request))); //$NON-NLS-1$

			((IContentService)getService(IContentService.class)).retrieveContent(content, response.getOutputStream());
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	/*
	 * Builds the Content-Disposition value. With simple headers a plain filename
	 * is used where possible, otherwise the fallback name plus the original extension.
	 */
	public static String createContentDispositionForAttachment(String fileName, String asciiFallbackName,
			boolean useSimpleHeader) {
		String encoded = HttpUtils.urlEncode(fileName);
		if (useSimpleHeader) {
			// If encoding leaves the name unchanged, it needs no escaping and is sent as is.
			if (fileName.equals(encoded)) {
				return String.format("attachment; filename=%s", encoded); //$NON-NLS-1$
			}
			// If the only unsafe characters are spaces, for example when my_file.txt encodes
			// unchanged, the original my file.txt is sent with its spaces kept.
			if (fileName.contains(" ")) { //$NON-NLS-1$
				String newFileName = fileName.replace(" ", "_"); //$NON-NLS-1$ //$NON-NLS-2$
				String newEncoded = HttpUtils.urlEncode(newFileName);
				if (newFileName.equals(newEncoded)) {
					return String.format("attachment; filename=%s", fileName); //$NON-NLS-1$
				}
			}
			int lastIndexOfDot = fileName.lastIndexOf('.');
			// Names with no dot, or whose last dot is the first character as in .profile, skip
			// this branch and fall back to filename*. Otherwise résumé.pdf becomes the fallback
			// name followed by .pdf, or data.pdf if no fallback is given.
			if (lastIndexOfDot > 0) {
				if (asciiFallbackName == null || asciiFallbackName.length() == 0) {
					asciiFallbackName = "data"; //$NON-NLS-1$
				}
				String fileExt = fileName.substring(lastIndexOfDot);
				return String.format("attachment; filename=%s", asciiFallbackName + fileExt); //$NON-NLS-1$
			}
		}
		// Agents that are not simple, and simple ones whose name has no usable extension, get the
		// encoded form.
		return String.format("attachment; filename*=utf-8''%s", encoded); //$NON-NLS-1$
	}

	// True for user agents that get a plain filename instead of the encoded form
	public static boolean useSimpleHeaders(HttpServletRequest request) {
		String header = request.getHeader("User-Agent"); //$NON-NLS-1$
		// Plain substring checks; a request without a User-Agent header counts as not simple.
		if (header != null && (header.contains("MSIE") || header.contains("Safari") || header.contains("Chrome"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		}
		return false;
	}

}
