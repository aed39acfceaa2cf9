/*
 * Keeps the full-text index in step with plan wiki pages. updateIndex treats its two times as an
 * inclusive window: pages modified inside it are loaded in batches, turned into indexable
 * artifacts and passed to the updater. Wiki pages and iteration plan records deleted within the
 * same window are then removed from the index by reference. resolve works in the other direction,
 * turning URI references back into wiki page handles, and both paths build artifacts through
 * getArtifact. Services are looked up from the participant on each use rather than held in fields.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.common.wiki.model.query.BaseWikiPageQueryModel;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.service.AbstractIndexingParticipant;
import com.ibm.team.fulltext.service.ContentInformationArtifact;
import com.ibm.team.fulltext.service.IndexUpdater;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.service.IAuditableServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adds the ability for plan documents to be indexed using the platform text index.
 */
public class PlanIndexingParticipant extends AbstractIndexingParticipant {

    public void updateIndex(long fromTime, long untilTime, final IndexUpdater updater) throws TeamRepositoryException {
        // Despite their names, lastAdded is the lower bound and lastDeleted the upper bound of the
        // window, and the same pair is used by the modified-page query and by both deleted-item
        // fetches.
        final Timestamp lastAdded = new Timestamp(fromTime);
        final Timestamp lastDeleted = new Timestamp(untilTime);
        // Update modified documents
        updateModifiedArtifacts(lastAdded, lastDeleted, updater);
        // Delete Removed
        deleteDeletedArtifacts(IWikiPage.ITEM_TYPE, lastAdded,
                lastDeleted, updater);

        // Delete removed plan records
        deleteDeletedArtifacts(IIterationPlanRecord.ITEM_TYPE, lastAdded, lastDeleted, updater);
    }

    /**
     * Handle modified IWikiPage's
     */
    private void updateModifiedArtifacts(final Timestamp lastAdded, final Timestamp lastDeleted, final IndexUpdater updater)
            throws TeamRepositoryException {
        BaseWikiPageQueryModel.WikiPageQueryModel m = BaseWikiPageQueryModel.WikiPageQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(m);
        // Both bounds are inclusive and are bound by position to the two date-time arguments, so
        // the argument array passed to the iterator must stay in from, until order.
        query.filter(m.modified().
                _gtOrEq(query.newDateTimeArg())
                   ._and(m.modified()._ltOrEq(query.newDateTimeArg())));

        QueryIterator<IWikiPageHandle> itr = getAuditableServer().getItemQueryIterator(query, new Object[] {lastAdded, lastDeleted}, null, null);
        try {
            while (itr.hasNext(null)) {
                List<IWikiPageHandle> handles = new ArrayList<IWikiPageHandle>();
                // Collects at most 2048 handles per batch, so only one batch of pages is fetched
                // and held at a time; with 5000 modified pages the outer loop runs three times,
                // with batches of 2048, 2048 and 904.
                for (int i = 0; i < 2048 && itr.hasNext(null); i++) {
                    handles.add(itr.next(null));
                }
                for (IInformationArtifact modifiedArtifact : getArtifacts(handles)) {
                    updater.update(modifiedArtifact);
                }
            }
        } finally {
            // Closing in finally releases the query iterator even when fetching a page or updating
            // the index throws.
            itr.close();
        }
    }


    /**
     * Removes from the index every item of the given type that the repository reports as deleted
     * between the two timestamps. The fetch and the walk over its results run inside a transaction
     * from the transaction service. The result is closed before the callback returns, whether or
     * not a delete fails. Each delete is keyed by a partial URI reference built from the handle
     * alone.
     */
    private void deleteDeletedArtifacts(final IItemType itemType, final Timestamp deletedAfter,
            final Timestamp deletedBefore, final IndexUpdater updater) throws TeamRepositoryException {
        getTransactionService().runInTransaction(true, new ITransactionRunnable<Void>() {
            public Void run() throws TeamRepositoryException {
                IItemQueryResult deletedItems = getRepositoryItemService().fetchDeletedItems(itemType, deletedAfter, deletedBefore);
                try {
                    while (deletedItems.hasNext()) {
                        Object item = deletedItems.nextHandle();
                        updater.delete(FulltextHelper.createPartialURIReference((IItemHandle)item), null);
                    }
                    return null;
                } finally {
                    deletedItems.close();
                }
            }
        });
    }

    /**
     * References that are not wiki pages are dropped, so the returned collection can be smaller
     * than the input and holds no placeholders for the skipped entries.
     */
    public Collection<IInformationArtifact> resolve(Collection<URIReference> references) throws TeamRepositoryException {


        return getArtifacts(toHandles(references));
    }

    private List<IWikiPageHandle> toHandles(Collection<URIReference> references) throws TeamRepositoryException {
        List<IWikiPageHandle> handles = new ArrayList<IWikiPageHandle>(references.size());
        for (URIReference reference : references) {
            if (FulltextHelper.WIKI_TYPE.equals(reference.getType())) {

                // Each URI is resolved against the public repository URL to get an absolute
                // location, and the item handle is taken from that; a null handle or one that is
                // not a wiki page handle is skipped.
                Location location = Location.location(reference.getURI());
                Location absLocation = Location.location(location, getPublicRepositoryURL(), null);
                IItemHandle itemHandle = absLocation.getItemHandle();
                if (itemHandle != null && itemHandle instanceof IWikiPageHandle) {
                    handles.add((IWikiPageHandle)itemHandle);
                }
            }
        }
        return handles;
    }

    /**
     * Builds one artifact per handle, in handle order, fetching each page separately through
     * getArtifact.
     */
    private Collection<IInformationArtifact> getArtifacts(List<IWikiPageHandle> handles) throws TeamRepositoryException {
        List<IInformationArtifact> artifacts = new ArrayList<IInformationArtifact>(handles.size());
        for (IWikiPageHandle page : handles) {
            artifacts.add(getArtifact(page));
        }
        return artifacts;
    }

    /**
     * Fetches the complete page and gives it a URI reference as its id; when the page belongs to
     * an iteration plan record, that plan's reference becomes the container.
     */
    private IInformationArtifact getArtifact(IWikiPageHandle pageHandle) throws TeamRepositoryException {
        IContentService contentService = (IContentService)getService(IContentService.class);
        IRepositoryItemService repositoryService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        IWikiPage page = (IWikiPage)repositoryService.fetchItem(pageHandle, IRepositoryItemService.COMPLETE);
        URIReference id = FulltextHelper.createURIReference(page, repositoryService);
        IIterationPlanRecord owningPlan = FulltextHelper.resolveOwningPlan(page, repositoryService);

        URIReference container = owningPlan != null ? FulltextHelper.createURIReference(owningPlan, repositoryService) : null;
        // A page with no modified time gets 0 as its modification time instead of failing.
        long modified = page.modified() != null ? page.modified().getTime() : 0;
        ContentInformationArtifact artifact = new ContentInformationArtifact(contentService, id, page.getName(), page.getContent(), null, null, container, modified);

        // Set owner to the project area containing the plan
        if (owningPlan != null && owningPlan.getOwner() != null) {
            // The project area id becomes the artifact's context, container context and owner. For
            // a plan owned by a team area, only the team area's projectArea property is fetched to
            // find it. If that yields nothing, all three stay unset.
            UUID projectAreaId = null;
            IProcessAreaHandle processAreaHandle = owningPlan.getOwner();
            if (processAreaHandle instanceof ITeamAreaHandle) {
                // If it's a team area get the owning project area
                ITeamArea teamArea = (ITeamArea)repositoryService.fetchItem(processAreaHandle, new String[] {"projectArea"});
                if (teamArea != null && teamArea.getProjectArea() != null) {
                    projectAreaId = teamArea.getProjectArea().getItemId();
                }
            } else {
                // must be project area handle
                projectAreaId = processAreaHandle.getItemId();
            }

            if (projectAreaId != null) {
                artifact.setContext(projectAreaId);
                artifact.setContainerContext(projectAreaId);
                artifact.setOwner(projectAreaId);
            }

        }

        return artifact;
    }

    private IAuditableServer getAuditableServer() {
        return (IAuditableServer)getService(IAuditableServer.class);
    }

    private ITransactionService getTransactionService() {
        return (ITransactionService)getService(ITransactionService.class);
    }

    private IRepositoryItemService getRepositoryItemService() {
        return (IRepositoryItemService)getService(IRepositoryItemService.class);
    }

}
