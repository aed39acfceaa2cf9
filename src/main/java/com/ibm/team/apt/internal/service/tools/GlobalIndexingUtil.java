/*
 * Rebuilds the full-text index for every wiki page in the repository. It pages through a query for
 * all wiki pages, twenty at a time. Each page is fetched in full and turned into a content
 * artifact, and the artifacts are sent to the full-text service once per result page. Index
 * optimization is off for the run; a finally block switches it back on and optimizes, rethrowing
 * full-text errors as repository exceptions. Each artifact gets its owning plan as container and,
 * when the plan's owner leads to a project area, that area as context, container context and
 * owner.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.model.query.BaseWikiPageQueryModel;
import com.ibm.team.apt.internal.service.FulltextHelper;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.FulltextException;
import com.ibm.team.fulltext.common.IndexManagerFactory;
import com.ibm.team.fulltext.common.NoPermissionException;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.fulltext.service.ContentInformationArtifact;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.List;

public class GlobalIndexingUtil {
	/**
	 * Items per query page; each page becomes one index call, so this also sets the indexing batch
	 * size.
	 */
	private static final int PAGE_SIZE = 20;
	private final IQueryService fQueryService;
	private final IFullTextService fFulltextService;
	private final IRepositoryItemService fRepositoryService;
	private final IContentService fContentService;

	public GlobalIndexingUtil(IContentService contentService,
			IQueryService queryService,
			IFullTextService fulltextService,
			IRepositoryItemService repositoryService) {
		fContentService = contentService;
		fQueryService = queryService;
		fFulltextService = fulltextService;
		fRepositoryService = repositoryService;
	}

	public void createGlobalIndex() throws TeamRepositoryException {
		indexWikiPages();
	}

	
	private void indexWikiPages() throws TeamRepositoryException {

		// Optimization stays off for the whole run and is only re-enabled, followed by one
		// optimizeIndex, in the finally block, including when indexing throws.
		IndexManagerFactory.getSoleInstance().disableIndexOptimization();
		try {
			
			IItemQuery query = createAllWikiPagesQuery();
			IItemQueryPage page = (IItemQueryPage) fQueryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, PAGE_SIZE);
			indexWikiPages(page);
			// Each following page is fetched with the previous page's token and next start
			// position until hasNext is false.
			while (page.hasNext()) {
				page = (IItemQueryPage) fQueryService.fetchPage(page.getToken(), page.getNextStartPosition(), PAGE_SIZE);
				indexWikiPages(page);
			}
		} finally {
			try {
				IndexManagerFactory.getSoleInstance().enableIndexOptimization();
				IndexManagerFactory.getSoleInstance().optimizeIndex();
			} catch (NoPermissionException e) {
				throw new PermissionDeniedException(e.getMessage(), e);
			} catch (FulltextException e) {
				throw new TeamRepositoryException(e.getMessage(), e);
			}
		}
		
	}

	private void indexWikiPages(IItemQueryPage page) throws TeamRepositoryException {
		List<IInformationArtifact> artifactsToIndex = new ArrayList<IInformationArtifact>();

		// The handle list is untyped; getWikiArtifacts casts each element to IItemHandle.
		List itemHandles = page.getItemHandles();
		List<IInformationArtifact> wikiArtifacts = getWikiArtifacts(itemHandles);
		artifactsToIndex.addAll(wikiArtifacts);
		fFulltextService.index(artifactsToIndex, false);
	}

	private List<IInformationArtifact> getWikiArtifacts(List itemHandles) throws TeamRepositoryException {
		List<IInformationArtifact> artifacts = new ArrayList<IInformationArtifact>(itemHandles.size());
		for (Object itemHandle: itemHandles) {
			// Each page is fetched completely, one repository call per handle, because its name,
			// content and modified date go into the artifact.
			IWikiPage page = (IWikiPage) fRepositoryService.fetchItem((IItemHandle) itemHandle, IRepositoryItemService.COMPLETE);
			URIReference id = FulltextHelper.createURIReference(page, fRepositoryService);
			IIterationPlanRecord owningPlan = FulltextHelper.resolveOwningPlan(page, fRepositoryService);
			// A page with no resolvable owning plan gets no container and, below, no project
			// context.
			URIReference container = owningPlan != null ? FulltextHelper.createURIReference(owningPlan, fRepositoryService) : null;
			// A missing modified date is indexed as 0.
			long modified = page.modified() != null ? page.modified().getTime() : 0L;
			ContentInformationArtifact artifact = new ContentInformationArtifact(fContentService, id, page.getName(), page.getContent(), null, null, container, modified);
			
			if(owningPlan != null && owningPlan.getOwner() != null) {
				UUID projectAreaId = null;
				IProcessAreaHandle processAreaHandle = owningPlan.getOwner();
				// A team area is fetched with only its projectArea property to reach its project;
				// any other owner handle is taken as the project area itself, and its id is used
				// directly.
				if(processAreaHandle instanceof ITeamAreaHandle) {
					ITeamArea teamArea = (ITeamArea) fRepositoryService.fetchItem(processAreaHandle, new String[] {"projectArea"});
					if(teamArea != null && teamArea.getProjectArea() != null) {
						projectAreaId = teamArea.getProjectArea().getItemId();
					}
				}
				else {
					projectAreaId = processAreaHandle.getItemId();
				}
				// If the team area or its project could not be read, the id stays null and the
				// artifact gets no context, container context or owner.
				if(projectAreaId != null) {
					artifact.setContext(projectAreaId);
					artifact.setContainerContext(projectAreaId);
					artifact.setOwner(projectAreaId);
				}
			}
			artifacts.add(artifact);
		}
		return artifacts;
	}
	
	private IItemQuery createAllPlansQuery() {
		return (IItemQuery)IItemQuery.FACTORY.newInstance(BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT);		
	}
	
	private IItemQuery createAllWikiPagesQuery() {
		return (IItemQuery)IItemQuery.FACTORY.newInstance(BaseWikiPageQueryModel.WikiPageQueryModel.ROOT);		
	}
}
