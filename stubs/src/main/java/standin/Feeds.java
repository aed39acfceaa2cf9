// Stand-in for the team server's feeds: stored change events rendered into entries by the registered renderers, and the feeds of feed queries.
package standin;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel.ProcessAreaQueryModel;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedFactory;
import com.ibm.team.repository.service.feed.IFeedLink;
import com.ibm.team.rtc.common.service.feed.AbstractFeedItemQuery;
import com.ibm.team.rtc.common.service.feed.AbstractFeedItemQuery.AbstractChangeEventsProvider;
import com.ibm.team.rtc.common.service.feed.AbstractFeedItemQuery.Response;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * An entry starts with the event's title and description; each renderer (the services
 * registered under IChangeEventRenderer) may change it, or drop it by answering null. Feed
 * queries are contributed to {@link #FEED_QUERIES_POINT}: elements with an <code>id</code> and a
 * <code>class</code> extending AbstractFeedItemQuery. Requests may give <code>since</code>
 * (milliseconds; default all time) and <code>max</code> (default all).
 */
public final class Feeds implements IFeedFactory {

	public static final String FEED_QUERIES_POINT = "com.ibm.team.repository.service.feedItemQueries"; //$NON-NLS-1$
	/** The category of the events of work item saves. */
	public static final String WORK_ITEM_CHANGE = "com.ibm.team.workitem.changeEvent"; //$NON-NLS-1$

	private static final class Entry implements IFeedEntry {
		final Map<String, Object> fJSON = new LinkedHashMap<String, Object>();

		public void setLink(IFeedLink link) {
			fJSON.put("link", link == null ? null : link.getHref()); //$NON-NLS-1$
		}
	}

	public IFeedLink createLink(String href) {
		return () -> href;
	}

	/** <code>GET /feed?processAreaId=</code>: the entries of the events of the process area. */
	public void areaFeed(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			UUID areaId = UUID.valueOf(String.valueOf(request.getParameter("processAreaId"))); //$NON-NLS-1$
			final IRepositoryItemService items = Server.current().getService(IRepositoryItemService.class);
			final IProcessAreaHandle area = (IProcessAreaHandle) items.fetchItem(((QueryModel) ProcessAreaQueryModel.ROOT).fType.createItemHandle(areaId, null), null);
			AbstractChangeEventsProvider provider = new AbstractChangeEventsProvider(Server.current().getService(IServerQueryService.class), items) {
				@Override
				public Response fetchChangeEventsResponse(Map<String, String[]> parameters, Timestamp since, int maxResults) throws TeamRepositoryException {
					return new Response(fetchChangeEvents(null, null, area, null, since, null, maxResults), null, null, null);
				}
			};
			Host.writeJSON(response, entries(provider.fetchChangeEventsResponse(request.getParameterMap(), since(request), max(request))));
		} catch (TeamRepositoryException | RuntimeException e) {
			Host.sendError(response, e);
		}
	}

	/**
	 * <code>GET /feed/&lt;feed id&gt;?...</code>: the feed query of that id answers for the
	 * request's parameters; 404 when it has no feed for them.
	 */
	public void queryFeed(String feedId, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			Element element = Extensions.find(FEED_QUERIES_POINT, "id", feedId); //$NON-NLS-1$
			if (element == null) {
				throw new ItemNotFoundException("No feed " + feedId); //$NON-NLS-1$
			}
			AbstractFeedItemQuery query = Extensions.instance(element, AbstractFeedItemQuery.class);
			Response feed = query.fetchResponse(request.getParameterMap(), since(request), max(request));
			if (feed == null) {
				throw new ItemNotFoundException("No feed " + feedId + " for " + request.getQueryString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("title", feed.getTitle() != null ? feed.getTitle() : feedId); //$NON-NLS-1$
			result.put("link", feed.getLink()); //$NON-NLS-1$
			result.put("cacheKey", query.getCacheKey(request.getParameterMap())); //$NON-NLS-1$
			result.put("entries", entries(feed)); //$NON-NLS-1$
			Host.writeJSON(response, result);
		} catch (TeamRepositoryException | RuntimeException e) {
			Host.sendError(response, e);
		}
	}

	private static Timestamp since(HttpServletRequest request) {
		String since = request.getParameter("since"); //$NON-NLS-1$
		return new Timestamp(since == null ? 0 : Long.parseLong(since));
	}

	private static int max(HttpServletRequest request) {
		String max = request.getParameter("max"); //$NON-NLS-1$
		return max == null ? 0 : Integer.parseInt(max);
	}

	private List<Map<String, Object>> entries(Response feed) {
		List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
		for (IChangeEvent event : feed.getChangeEvents()) {
			ItemType.Item properties = ItemType.of(event);
			Entry initial = new Entry();
			initial.fJSON.put("title", properties.get("title")); //$NON-NLS-1$ //$NON-NLS-2$
			initial.fJSON.put("description", properties.get("description")); //$NON-NLS-1$ //$NON-NLS-2$
			initial.fJSON.put("category", event.getCategory()); //$NON-NLS-1$
			initial.fJSON.put("item", event.getItem() == null ? null : event.getItem().getItemId().getUuidValue()); //$NON-NLS-1$
			initial.fJSON.put("time", String.valueOf(event.getTime())); //$NON-NLS-1$
			IFeedEntry entry = initial;
			for (IChangeEventRenderer renderer : Server.current().getServices(IChangeEventRenderer.class)) {
				entry = entry == null ? null : renderer.renderFeedEntry(this, entry, event);
			}
			if (entry != null) {
				entries.add(((Entry) entry).fJSON);
			}
		}
		return entries;
	}

	/**
	 * Records the change event of a work item save (category {@link #WORK_ITEM_CHANGE}), for the
	 * work item's project area; the work item server calls this after each save.
	 */
	public static void workItemSaved(IWorkItem workItem) throws TeamRepositoryException {
		IChangeEvent event = IChangeEvent.FACTORY.newInstance(workItem);
		event.setCategory(WORK_ITEM_CHANGE);
		Object summary = ItemType.of(workItem).get("summary"); //$NON-NLS-1$
		event.setTitle("Work item " + workItem.getId() + " changed" + (summary == null ? "" : ": " + summary)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		event.setDescription(summary == null ? null : summary.toString());
		event.setProcessArea(workItem.getProjectArea());
		Server.current().getService(IChangeEventService.class).save(event);
	}
}
