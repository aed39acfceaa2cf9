/*
 * Tracks the outgoing links of one iteration plan. Existing links are queried lazily from the link
 * service and cached, while additions and removals are buffered in separate lists until save
 * writes them. Callers read with getReferences or findReference, stage changes with addReference,
 * removeReference or setReferences, may check them with validate, then call save. save clears both
 * buffers and drops the cache, so the next read queries the link service again. hasChanges and the
 * added and removed accessors report what is still pending.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A class for processing iteration plan references
 */
public class PlanReferences {

    private final IIterationPlanRecordHandle fPlanHandle;
    private final ILinkServiceLibrary fLinkServiceLibrary;
    /**
     * Cached links whose source is the plan. Null means not yet queried, or invalidated by save.
     */
    private Collection<ILink> fExistingLinks;
    /**
     * Links waiting to be created. The list stays null until the first addReference and is
     * cleared, not nulled, by save.
     */
    private Collection<ILink> fAddedLinks;
    /**
     * Links waiting to be deleted, handled in the same way as the added list.
     */
    private Collection<ILink> fRemovedLinks;

    public PlanReferences(IIterationPlanRecordHandle planHandle, ILinkServiceLibrary linkServiceLibrary) {
        fPlanHandle = planHandle;
        fLinkServiceLibrary = linkServiceLibrary;
        fExistingLinks = null;
        fAddedLinks = null;
        fRemovedLinks = null;
    }
    
    public IIterationPlanRecordHandle getPlanHandle() {
        return fPlanHandle; 
    }

    /**
     * Keeps the targets of cached links whose type equals linkType exactly, in a new list. Changes
     * staged but not yet saved are not reflected here.
     */
    public Collection<IReference> getReferences(ILinkType linkType) throws TeamRepositoryException {
        Collection<ILink> links = getLinks();
        ArrayList<IReference> result = new ArrayList<IReference>(links.size());
        for (ILink link : links) {
            if (linkType.equals(link.getLinkType())) {
                result.add(link.getTargetRef());
            }
        }
        return result;
    }

    /**
     * Maps every link to its target reference without filtering by type.
     */
    private Collection<IReference> getRefereces(Collection<ILink> links) {
        ArrayList<IReference> result = new ArrayList<IReference>(links.size());
        for (ILink link : links) {
            result.add(link.getTargetRef());
        }
        return result;
    }

    /**
     * Returns an immutable empty list until the first addReference call.
     */
    public Collection<IReference> getAddedReferences() {
        if (fAddedLinks != null) {
            return getRefereces(fAddedLinks);
        }
        return Collections.emptyList();
    }

    public Collection<IReference> getRemovedReferences() {
        if (fRemovedLinks != null) {
            return getRefereces(fRemovedLinks);
        }
        return Collections.emptyList();
    }

    /**
     * True when either buffer holds at least one link. Buffers that are null or were cleared by
     * save both count as empty.
     */
    public boolean hasChanges() {
        if ((fAddedLinks == null || fAddedLinks.isEmpty()) && (fRemovedLinks == null || fRemovedLinks.isEmpty())) {
            return false;
        }
        return true;
    }

    /**
     * The query starts from the plan as source, and collecting all links from the first page on
     * gathers the complete result once per cache fill.
     */
    private Collection<ILink> getLinks() throws TeamRepositoryException {
        if (fExistingLinks == null) {
            IReferenceFactory factory = IReferenceFactory.INSTANCE;
            IItemReference reference = factory.createReferenceToItem(fPlanHandle);
            ILinkQueryPage page = fLinkServiceLibrary.findLinksBySource(reference);
            fExistingLinks = page.getAllLinksFromHereOn();
        }
        return fExistingLinks;
    }

    /**
     * The link object is built by the link service from the plan reference and the target. A link
     * already in the buffer, judged by ILink equality through contains, is not added twice. The
     * first call creates the buffer.
     */
    public void addReference(ILinkType linkType, IReference target) throws TeamRepositoryException {
    	IReferenceFactory factory = IReferenceFactory.INSTANCE;
		IItemReference source = factory.createReferenceToItem(fPlanHandle);
        ILink link = fLinkServiceLibrary.createLink(linkType.getLinkTypeId(), source, target);
        if (fAddedLinks == null) {
            fAddedLinks = new ArrayList<ILink>();
        } else if (fAddedLinks.contains(link)) {
            return;
        }
        fAddedLinks.add(link);
    }

    /**
     * The link to delete comes from the reference itself, as target references of cached links
     * carry it; linkType is not consulted. A link already queued is ignored, and a reference
     * without a link throws IllegalArgumentException.
     */
    public void removeReference(ILinkType linkType, IReference reference) throws TeamRepositoryException {
        ILink link = reference.getLink();
        if (link != null) {
            if (fRemovedLinks == null) {
                fRemovedLinks = new ArrayList<ILink>();
            } else if (fRemovedLinks.contains(link)) {
                return;
            }
            fRemovedLinks.add(link);
        } else {
            throw new IllegalArgumentException("Reference has no link assigned");
        }
    }

    /**
     * Searches only the stored links. The returned target reference carries its link, so it can be
     * passed to removeReference.
     */
    public IReference findReference(ILinkType linkType, IReference reference) throws TeamRepositoryException {
        ILink link = findLink(linkType, reference, getLinks());
        if (link != null) {
            return link.getTargetRef();
        }
        return null;
    }

    /**
     * Returns the first link whose type matches and whose target equals the reference by
     * isEqualReference, or null.
     */
    private ILink findLink(ILinkType linkType, IReference reference, Collection<ILink> links) {
        for (ILink link : links) {
            IReference targetRef = link.getTargetRef();
            if (link.getLinkType().equals(linkType)) {
                if (isEqualReference(reference, targetRef)) {
                    return link;
                }
            }
        }
        return null;
    }

    /**
     * Two references are equal only if their details match and their comments are also equal under
     * ResourceUtils.safeEquals, so references that differ only in comment are treated as
     * different.
     */
    public boolean isEqualReference(IReference reference1, IReference reference2) {
        if (reference1.sameDetailsExcludingCommentAs(reference2) && ResourceUtils.safeEquals(reference1.getComment(), reference2.getComment())) {
            return true;
        }
        return false;
    }

    /**
     * Makes the given references the complete set for one link type. Each requested reference that
     * matches a stored link of that type consumes that link from a copy of the cache; each one
     * that does not match is queued as an addition. Example: stored A and B, requested B and C, so
     * B consumes its link, C is added and A is removed. A duplicate B in the input finds nothing
     * left to consume and is queued as an addition.
     */
    public void setReferences(ILinkType linkType, Collection<IReference> references) throws TeamRepositoryException {
        ArrayList<ILink> existingLinks = new ArrayList<ILink>(getLinks());
        for (IReference ref : references) {
            boolean existingResource = internalRemove(existingLinks, linkType, ref);
            if (!existingResource) {
                addReference(linkType, ref);
            }
        }
        // now remove the remaining existing links of this type
        for (ILink link : existingLinks) {
            if (linkType.equals(link.getLinkType())) {
                removeReference(linkType, link.getTargetRef());
            }
        }
    }
    
    /**
     * Removes at most one matching link, so one stored link can satisfy only one requested
     * reference.
     */
    private boolean internalRemove(ArrayList<ILink> links, ILinkType linkType, IReference reference) {
        for (int i = 0; i < links.size(); i++) {
            ILink link = links.get(i);
            if (link.getLinkType().equals(linkType)) {
                if (isEqualReference(reference, link.getTargetRef())) {
                    links.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Additions are written before deletions. Each non-empty step invalidates the cache and clears
     * its buffer, so a repeated save with no new changes does nothing. If saveLinks throws, both
     * buffers stay pending.
     */
    public void save() throws TeamRepositoryException {
        if (fAddedLinks != null && !fAddedLinks.isEmpty()) {
        	fLinkServiceLibrary.saveLinks(fAddedLinks);
            fExistingLinks = null;
            fAddedLinks.clear();
        }

        if (fRemovedLinks != null && !fRemovedLinks.isEmpty()) {
        	fLinkServiceLibrary.deleteLinks(fRemovedLinks);
            fExistingLinks = null;
            fRemovedLinks.clear();
        }
    }

    /**
     * Selects, from every registered link type, those whose source endpoint refers to iteration
     * plan records. The result does not depend on this instance's state.
     */
    public Collection<ILinkType> getLinkTypes() {
        Collection<ILinkType> linkTypes = ILinkTypeRegistry.INSTANCE.allEntries();
        Collection<ILinkType> result = new ArrayList<ILinkType>();
        for (ILinkType linkType : linkTypes) {
            IEndPointDescriptor source = linkType.getSourceEndPointDescriptor();
            if (IIterationPlanRecord.ITEM_TYPE.equals(source.getReferencedItemType())) {
                result.add(linkType);
            }
        }
        return result;
    }

    /**
     * Rejects a pending addition whose target is a URI reference equal to the plan's own URL,
     * which would be a plan linking to itself. Item references are not checked. If planUrl cannot
     * be parsed as a URI, the check is skipped and OK is returned.
     */
    public IStatus validate(String planUrl) {
        if (fAddedLinks != null) {
            try {
                URI planUri = new URI(planUrl);
                for (ILink link : fAddedLinks) {
                    IReference ref = link.getTargetRef();
                    if (ref instanceof IURIReference) {
                        IURIReference uriRef = (IURIReference) ref;
                        if (uriRef.getURI().equals(planUri)) {
                            return new Status(IStatus.ERROR, "com.ibm.team.apt.service", Messages
                                    .getClientString("PlanReferences.ERROR_LINK_TO_ITSELF")); //$NON-NLS-1$
                        }
                    }
                }
            } catch (URISyntaxException e) {
                // ignore
            }
        }
        return Status.OK_STATUS;
    }

}
