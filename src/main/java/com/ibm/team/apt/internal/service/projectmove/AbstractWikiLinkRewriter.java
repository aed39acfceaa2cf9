package com.ibm.team.apt.internal.service.projectmove;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.transformer.WikiPageAttachmentReferenceDetector;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.projectmove.service.IProjectMoveMappingService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.workitem.common.internal.wiki.transformer.IItemReferenceDetector;
import com.ibm.team.workitem.common.internal.wiki.transformer.Transformer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Rewrites attachment links in wiki page text for a project move; subclasses decide how items
 * resolve, which belong to the move and which locations are on the source server.
 */
public abstract class AbstractWikiLinkRewriter {

	private final IProjectMoveMappingService fUrlMappingService;
	private final IContentService fContentService;
	private final URI fRepositoryURI;

	public AbstractWikiLinkRewriter(URI repositoryURI, IProjectMoveMappingService urlMappingService, IContentService contentService) {
		fRepositoryURI= repositoryURI;
		fUrlMappingService= urlMappingService;
		fContentService= contentService;
	}
	/**
	 * @param page
	 * @return Returns the new wiki page content if links were updated, <code>null</code> if
	 *         no links were found or no update was needed.
	 * @throws TeamRepositoryException
	 */
	public String rewriteLinks(IWikiPage page) throws TeamRepositoryException {
		IContent content= page.getContent();
		ByteArrayOutputStream os= new ByteArrayOutputStream();
		fContentService.retrieveContent(content, os);
		try {
			// Decoded with the content's own encoding; an unknown encoding is rethrown as
			// TeamRepositoryException.
			String s= new String(os.toByteArray(), content.getCharacterEncoding());
			// Only version "2.0" pages are rewritten; any other version returns null.
			if (page.getVersion().equals("2.0")) { //$NON-NLS-1$
				// don't rewrite the older rich content pages
				RewriteTransformer prewriteTransformer= new RewriteTransformer();
				// Limit link detection to attachment references because we only handle attachments.
				// Once we support other reference types, this must correspond.
				// the links source URL must match source server
				prewriteTransformer.setItemReferenceDetector(new WikiPageAttachmentReferenceDetector(fRepositoryURI, null, true));
				// The transform is run only to collect links through notifyLink; its output is not
				// used.
				prewriteTransformer.transform(s);
				
				List<LinkInfo> links= prewriteTransformer.getLinks();
				StringBuilder buf= new StringBuilder();
				// End of the text already copied into buf; the splicing relies on links arriving
				// in ascending, non-overlapping order.
				int contentPointer= 0;
				for (Iterator<LinkInfo> it= links.iterator(); it.hasNext();) {
					LinkInfo ln= it.next();
					String newLinkSource= s.substring(ln.fLinkStart, ln.fLinkEnd);
					String newLabelSource= ln.fLabelStart != -1 && ln.fLabelEnd != -1 ? s.substring(ln.fLabelStart, ln.fLabelEnd) : null;
					System.out.printf("[[%s|%s]]", newLinkSource, newLabelSource); //$NON-NLS-1$
					// Links without a reference, or not on the source server, keep their original
					// text.
					if (ln.fReference != null) {
						Location sourceLocation= ln.fReference.getLocation();
						if (sourceLocation != null && isSourceServerReference(sourceLocation)) {
							try {
								// resolve the item to look for
								IItem item;
								try {
									// A lookup of a missing item surfaces as NullPointerException
									// and is turned into ItemNotFoundException, so it takes the
									// not-found path below.
									item= resolveLocation(sourceLocation);
								} catch (NullPointerException e) {
									/*
									 * NPE when looking up an item that does not exist
									 * Rethrow to match ItemNotFoundException
									 */
									
									throw new ItemNotFoundException("See defect 112832: NPE when looking up an item that does not exist", e); //$NON-NLS-1$
								}
								if (isIncludedInMove(item)) {
									System.out.printf(" is moved"); //$NON-NLS-1$
									// find the corresponding link to use on target server
									String targetUrlStr= fUrlMappingService.getTargetURL(sourceLocation.toString());
									if (targetUrlStr != null && getLocation(targetUrlStr) != null) {
										Location targetLocation= getLocation(targetUrlStr);
										// Built from the resolved item so generic URLs also yield
										// a named id to compare against the link text.
										Location namedSourceLocation= getNamedLocation(sourceLocation, item);
										if (sourceLocation.isNamed()) {
											String sourceId= namedSourceLocation.getNamedId();
											if (targetLocation != null && targetLocation.isNamed()) {
												String targetId= targetLocation.getNamedId();
												// replace the named id, not the whole target url
												if (newLinkSource.contains(sourceId)) {
													// some less generic kind of link, replace href and label if changed
													newLinkSource= newLinkSource.replace(sourceId, targetId);
												} else {
													// generic URL object label, replace whole uri
													newLinkSource= sourceLocation.isAbsolute() ? targetLocation.toAbsoluteUri().toString() : targetLocation.toRelativeUri().toString();
												}
												if (newLabelSource != null && newLabelSource.contains(sourceId)) {
													newLabelSource= newLabelSource.replace(sourceId, targetId);
												}
											} else {
												// no target named id, replace uri
												newLinkSource= sourceLocation.isAbsolute() ? targetLocation.toAbsoluteUri().toString() : targetLocation.toRelativeUri().toString();
											}
										} else {
											// replace whole uri
											newLinkSource= sourceLocation.isAbsolute() ? targetLocation.toAbsoluteUri().toString() : targetLocation.toRelativeUri().toString();
										}
										
									} else {
										// point to the source server
										System.out.printf(" NO TARGET URL"); //$NON-NLS-1$
										// Without a target mapping, the link becomes the full
										// source location string.
										newLinkSource= sourceLocation.toString();
									}
								} else {
									// leave the location as is, it is not part of this move
									System.out.printf(" stays"); //$NON-NLS-1$
									// point to the source server
									newLinkSource= sourceLocation.toString();
								}
							} catch (ItemNotFoundException e) {
								// Missing items leave the link text as it was.
								System.out.printf(" item not found"); //$NON-NLS-1$
								
							} catch (TeamRepositoryException e) {
								// ignore and go on
								APTServicePlugin.getDefault().log("Failed to rewrite link", e); //$NON-NLS-1$
							}
						}
					}
					System.out.printf("%n[[%s|%s]]%n%n", newLinkSource, newLabelSource); //$NON-NLS-1$

					// link to the correct new location
					buf.append(s.substring(contentPointer, ln.fLinkStart));
					buf.append(newLinkSource);
					if (ln.fLabelStart != -1) {
						buf.append(s.substring(ln.fLinkEnd, ln.fLabelStart));
						buf.append(newLabelSource);
					} else if (newLabelSource != null) {
						buf.append('|').append(newLabelSource);
					}
					// Moves past the label when there is one. For "a [[x|y]] b" with link 4..5 and
					// label 6..7 the pointer becomes 7.
					contentPointer= ln.fLabelEnd != -1 ? ln.fLabelEnd : ln.fLinkEnd;
				}
				buf.append(s.substring(contentPointer));
				
				String newContent= buf.toString();
				// Returns text only when something changed; an identical result gives null, the
				// same as a page without links.
				if (!s.equals(newContent)) {
					return newContent;
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		}
		return null;
	}
	
	protected abstract IItem resolveLocation(Location location) throws TeamRepositoryException;
	
	protected abstract boolean isIncludedInMove(IItemHandle itemHandle) throws TeamRepositoryException;

	protected abstract boolean isSourceServerReference(Location sourceLocation);


	/** resolves the named location, so that we can get the corresponding named id
	 * using the item is a workaround, to cover the generic urls as well..
	 */
	private Location getNamedLocation(Location loc, IItem item) {
		// Already named locations are returned as is; a location whose item type has an id
		// property is rebuilt as named from the item; any other is returned unchanged.
		if (loc.isNamed()) {
			return loc;
		} else if (loc.getItemType() != null && ((ItemType)loc.getItemType()).idPropertyName() != null) {
			return Location.namedLocation(item, loc.getRepoUri());
		} else {
			return loc;
		}
	}

	/** transforms the given URL string into a location, returns null if the given url cannot be turned into a location */
	private static Location getLocation(String url) {
		// Returns null for a null or malformed URL instead of throwing.
		if (url != null) {
			try {
				return getLocation(URI.create(url));
			} catch (IllegalArgumentException e) {
				return null;
			}
		} else {
			return null;
		}
	}


	/** transforms the given URI into a location, returns null if the given uri cannot be turned into a location or is not longer support by the repository */
	private static Location getLocation(URI uri) {
		// Non-http URIs and those Location cannot parse both give null.
		if (isSupportedUri(uri)) {
			try {
				return Location.location(uri);
			} catch (IllegalArgumentException e) {
				return null;
			} catch (TeamRepositoryException e) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	// only http URIs can be turned into locations for now
	private static boolean isSupportedUri(URI uri) {
		if (uri != null) {
			String scheme= uri.getScheme();
			if (scheme != null) {
				// The "http" prefix also matches "https", in any case.
				return scheme.toLowerCase(Locale.ROOT).startsWith("http"); //$NON-NLS-1$
			}
		}
		return false;
	}
	
	
	private static class LinkInfo {
		/**
		 * Offsets index into the decoded page text; label offsets are -1 when the link has no
		 * label.
		 */
		public final int fLinkStart, fLinkEnd, fLabelStart, fLabelEnd;
		public final String fLinkSource;
		public final IItemReferenceDetector.Reference fReference;

		public LinkInfo(int linkStart, int linkEnd, String linkSource, IItemReferenceDetector.Reference reference, int labelStart, int labelEnd) {
			fLinkStart= linkStart;
			fLinkEnd= linkEnd;
			fLinkSource= linkSource;
			fReference= reference;
			fLabelStart= labelStart;
			fLabelEnd= labelEnd;
		}
	}

	/**
	 * Collects links in the order the transformer reports them.
	 */
	private class RewriteTransformer extends Transformer {
		private final List<LinkInfo> fLinks= new ArrayList<LinkInfo>();

		@Override
		protected void notifyLink(int linkStart, int linkEnd, String linkSource, IItemReferenceDetector.Reference reference, int labelStart, int labelEnd) {
			fLinks.add(new LinkInfo(linkStart, linkEnd, linkSource, reference, labelStart, labelEnd));
		}

		public List<LinkInfo> getLinks() {
			return fLinks;
		}
	}
	
}
