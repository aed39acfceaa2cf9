package com.ibm.team.apt.internal.common.wiki;

/**
 * The download of a wiki page attachment: <code>GET</code> with the attachment's
 * <code>itemId</code> answers its bytes.
 */
public interface IWikiPageAttachmentService {
}
