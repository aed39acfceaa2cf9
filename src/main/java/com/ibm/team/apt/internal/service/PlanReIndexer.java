/*
 * Rebuilds the plan text index on request. preRebuildTextIndex has no preparation to do and
 * reports success. rebuildTextIndex looks up the content, query, full-text and repository item
 * services and hands them to GlobalIndexingUtil, whose createGlobalIndex performs the rebuild.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.internal.service.tools.GlobalIndexingUtil;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.migration.textindex.AbstractTextIndexer;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Component that allows the plan text index to be re-built.
 */
public class PlanReIndexer extends AbstractTextIndexer {

    @Override
    public IStatus preRebuildTextIndex() throws TeamRepositoryException {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus rebuildTextIndex() throws TeamRepositoryException {
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IFullTextService fulltextService = (IFullTextService) getService(IFullTextService.class);
        IRepositoryItemService repositoryService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IContentService contentService = (IContentService) getService(IContentService.class);
        GlobalIndexingUtil util = new GlobalIndexingUtil(contentService, queryService, fulltextService, repositoryService);

        util.createGlobalIndex();

        // Success is reported once createGlobalIndex returns; a TeamRepositoryException thrown
        // inside it reaches the caller rather than becoming an error status.
        return Status.OK_STATUS;
    }
}
