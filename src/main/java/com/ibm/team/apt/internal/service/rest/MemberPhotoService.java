/*
 * Serves a contributor's photo over HTTP GET. The itemId request parameter is parsed into a UUID,
 * the contributor and its details are fetched from the repository, and the stored photo content is
 * streamed to the response as JPEG. If the contributor has no details or no photo, a GIF packaged
 * in the service bundle is copied to the response instead. A missing or malformed id gets a 400
 * reply, while a repository failure or a missing default picture gets a 500. The private helpers
 * look up repository services through the base class, and copy or close streams.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Returns the member's photo as a byte stream, or a default picture if the member has none
 *
 */
public class MemberPhotoService extends TeamRawService implements IMemberPhotoService {

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String itemId = request.getParameter("itemId");
        // Without the parameter the request is refused with 400 before any repository work.
        if (itemId == null) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "missing contributor item id");
            return;
        }

        UUID uuid;
        try {
            // Text that UUID.valueOf cannot parse raises IllegalArgumentException, turned into a
            // 400 reply below.
            uuid = UUID.valueOf(itemId);
        } catch (IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "malformed item id");
            return;
        }

        try {
            IContributorHandle handle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(uuid, null);
            // A TeamRepositoryException from this or the details fetch ends in the catch at the
            // bottom as a 500 carrying the exception text.
            IContributor member = (IContributor) getRepoItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
            // Set only after a stored photo is written, so the bundled default runs only when
            // details or photo are absent.
            boolean hasPhoto = false;
            IContributorDetailsHandle detailsHandle = member.getDetails();
            if (detailsHandle != null) {
                IContributorDetails details = (IContributorDetails)getRepoItemService().fetchItem(detailsHandle, IRepositoryItemService.COMPLETE);
                IContent photoContent = details.getPhoto();
                if (photoContent != null) {
                    // The content type goes in before the body is streamed, as headers must
                    // precede the written content.
                    response.setContentType("image/jpeg");
                    getContentService().retrieveContent(photoContent, response.getOutputStream());
                    hasPhoto = true;
                } 
            }
            if (!hasPhoto) {
                Bundle bundle = Platform.getBundle("com.ibm.team.apt.service");
                // FileLocator.find gives null when the path is not in the bundle, which is handled
                // by the else branch with a 500.
                URL url = FileLocator.find(bundle, new Path("icons/obj16/picture_none.gif"), null);
                if (null != url) {
                    response.setContentType("image/gif");
                    URLConnection connection = url.openConnection();
                    // getContentLength returns -1 when the length is unknown, so the header is
                    // only set for a known size.
                    int contentLength = connection.getContentLength();
                    if (contentLength > -1) {
                        response.setContentLength(contentLength);
                    }
                    // A separate stream is opened for the bytes; the connection above serves only
                    // to read the length.
                    InputStream inputStream = url.openStream();
                    OutputStream outputStream = response.getOutputStream();
                    try {
                        copyStream(inputStream, outputStream);
                    } finally {
                        close(inputStream);
                        close(outputStream);
                    }
                } else {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Can't find the default photo.");
                }
            }
        } catch (TeamRepositoryException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
        }
    }

    private IRepositoryItemService getRepoItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }
    
    private IContentService getContentService() {
        return (IContentService) getService(IContentService.class);
    }
    
    /**
     * Closing errors are ignored, so an exception from copying, if any, is the one that
     * propagates.
     */
    private void close(Closeable closeable){
       try {
           closeable.close();
       } catch (IOException e) {
       }
    }
   
    /**
     * Copies in chunks of up to 1024 bytes until read returns -1; only readBytes are written, so a
     * 300-byte final read writes 300 bytes, not the whole buffer.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int readBytes = 0;
        while ((readBytes = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer,0,readBytes);
        }
    }
}
