// Stand-in for the team server's feeds: a feed made of the stored change events that a provider selects.
package com.ibm.team.rtc.common.service.feed;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.feed.IFeedItemQuery;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.ItemType;

public abstract class AbstractFeedItemQuery extends AbstractService implements IFeedItemQuery {

	/** The key of the parameters of those names: the prefix, then each name with its values. */
	@SuppressWarnings("rawtypes")
	public static String getCacheKey(String prefix, String[] parameterNames, Map queryParameters) {
		StringBuilder key = new StringBuilder(prefix);
		for (String name : parameterNames) {
			Object values = queryParameters.get(name);
			key.append('&').append(name).append('=').append(values instanceof String[] ? String.join(",", (String[]) values) : String.valueOf(values)); //$NON-NLS-1$
		}
		return key.toString();
	}

	protected abstract AbstractChangeEventsProvider getChangeEventsProvider();

	/** The feed for the request's parameters: at most the given number of events since the time. */
	public Response fetchResponse(Map<String, String[]> parameters, Timestamp since, int maxResults) throws TeamRepositoryException {
		return getChangeEventsProvider().fetchChangeEventsResponse(parameters, since, maxResults);
	}

	/** The events of a feed; title and link may be null. The cache key is the query's (getCacheKey). */
	public static class Response {

		private final List<IChangeEvent> fChangeEvents;
		private final String fTitle;
		private final String fLink;

		public Response(List<IChangeEvent> changeEvents, String cacheKey, String title, String link) {
			fChangeEvents = changeEvents;
			fTitle = title;
			fLink = link;
		}

		public List<IChangeEvent> getChangeEvents() {
			return fChangeEvents;
		}

		public String getTitle() {
			return fTitle;
		}

		public String getLink() {
			return fLink;
		}
	}

	public abstract static class AbstractChangeEventsProvider {

		protected final IServerQueryService fQueryService;
		protected final IRepositoryItemService fRepoService;

		protected AbstractChangeEventsProvider(IServerQueryService queryService, IRepositoryItemService repoService) {
			fQueryService = queryService;
			fRepoService = repoService;
		}

		public abstract Response fetchChangeEventsResponse(Map<String, String[]> parameters, Timestamp since, int maxResults) throws TeamRepositoryException;

		/** Exactly one value, and not an empty one. */
		protected boolean isValidParam(String[] values) {
			return values != null && values.length == 1 && values[0] != null && values[0].length() > 0;
		}

		/**
		 * The stored change events, newest first, at most <code>maxResults</code> (all when not
		 * positive): of the items (any, when null), not of the excluded categories, of the process
		 * area and the author when given, at or after <code>since</code> and at or before
		 * <code>until</code> when given.
		 */
		protected List<IChangeEvent> fetchChangeEvents(String[] excludedCategories, List<? extends IItemHandle> items, IProcessAreaHandle processArea, IContributorHandle author, Timestamp since, Timestamp until, int maxResults) throws TeamRepositoryException {
			Set<UUID> itemIds = null;
			if (items != null) {
				itemIds = new HashSet<UUID>();
				for (IItemHandle item : items) {
					itemIds.add(item.getItemId());
				}
			}
			List<String> excluded = excludedCategories == null ? new ArrayList<String>() : Arrays.asList(excludedCategories);
			List<IChangeEvent> result = new ArrayList<IChangeEvent>();
			IItemQuery query = IItemQuery.FACTORY.newInstance((IItemQueryModel) IChangeEvent.ITEM_TYPE.getQueryModel());
			IItemQueryResult handles = fQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
			try {
				while (handles.hasNext()) {
					IChangeEvent event = (IChangeEvent) fRepoService.fetchItem(handles.next(), null);
					ItemType.Item properties = ItemType.of(event);
					Date time = event.getTime();
					if ((itemIds == null || event.getItem() != null && itemIds.contains(event.getItem().getItemId()))
							&& !excluded.contains(event.getCategory())
							&& (processArea == null || processArea.sameItemId((IItemHandle) properties.get("processArea"))) //$NON-NLS-1$
							&& (author == null || author.sameItemId((IItemHandle) properties.get("author"))) //$NON-NLS-1$
							&& (since == null || !time.before(since)) && (until == null || !time.after(until))) {
						result.add(event);
					}
				}
			} finally {
				handles.close();
			}
			result.sort(Comparator.comparing(IChangeEvent::getTime).reversed());
			return maxResults > 0 && result.size() > maxResults ? new ArrayList<IChangeEvent>(result.subList(0, maxResults)) : result;
		}
	}
}
