// Stand-in for the team platform's query services: pages of item query results kept under a token, and server-side results.
package standin;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.common.QueryIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public final class QueryService implements IQueryService, IServerQueryService {

	/** The results of the queries asked a page at a time, by token. */
	private final Map<UUID, List<IItemHandle>> fResults = new ConcurrentHashMap<UUID, List<IItemHandle>>();

	public IItemQueryPage queryItems(IItemQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException {
		UUID token = UUID.generate();
		fResults.put(token, ((Query) query).handles(parameters));
		return (IItemQueryPage) fetchPage(token, 0, pageSize);
	}

	/**
	 * Results stay under their token until the server stops and are computed whole by the first
	 * queryItems call, so QueryExpiredException comes here only for a null or unknown token,
	 * unlike the platform's query service, whose result tokens can expire.
	 */
	public Object fetchPage(UUID token, int startPosition, int pageSize) throws TeamRepositoryException {
		List<IItemHandle> handles = token == null ? null : fResults.get(token);
		if (handles == null) {
			throw new QueryExpiredException("No query results for the token " + token); //$NON-NLS-1$
		}
		int start = Math.max(0, Math.min(startPosition, handles.size()));
		int end = Math.min(handles.size(), start + Math.max(0, pageSize));
		return new Page(token, new ArrayList<IItemHandle>(handles.subList(start, end)), handles.size(), end);
	}

	public IItemQueryResult queryItems(IItemQuery query, Object[] parameters) throws TeamRepositoryException {
		return result(((Query) query).handles(parameters));
	}

	/** The handles as a server query result. */
	static IItemQueryResult result(List<IItemHandle> results) {
		final Iterator<IItemHandle> handles = results.iterator();
		return new IItemQueryResult() {
			public boolean hasNext() {
				return handles.hasNext();
			}

			public IItemHandle next() {
				return handles.next();
			}

			public IItemHandle nextHandle() {
				return handles.next();
			}

			public IItemHandle[] toHandleArray() {
				List<IItemHandle> rest = new ArrayList<IItemHandle>();
				handles.forEachRemaining(rest::add);
				return rest.toArray(new IItemHandle[rest.size()]);
			}

			public void close() {
			}
		};
	}

	public IDataQueryResult queryData(IDataQuery query, Object[] parameters) throws TeamRepositoryException {
		final Iterator<IDataRow> rows = ((Query) query).rows(parameters).iterator();
		return new IDataQueryResult() {
			private boolean fClosed;

			public boolean hasNext() {
				return !fClosed && rows.hasNext();
			}

			public IDataRow nextDataRow() {
				return rows.next();
			}

			public boolean isClosed() {
				return fClosed;
			}

			public void close() {
				fClosed = true;
			}
		};
	}

	/** The results as the work item component iterates them. */
	static <T> QueryIterator<T> iterator(final List<T> results) {
		final Iterator<T> iterator = results.iterator();
		return new QueryIterator<T>() {
			public boolean hasNext(IProgressMonitor monitor) {
				return iterator.hasNext();
			}

			public T next(IProgressMonitor monitor) {
				return iterator.next();
			}

			public void close() {
			}
		};
	}

	private static final class Page implements IItemQueryPage {
		private final UUID fToken;
		private final List<IItemHandle> fHandles;
		private final int fResultSize;
		private final int fNext;

		Page(UUID token, List<IItemHandle> handles, int resultSize, int next) {
			fToken = token;
			fHandles = handles;
			fResultSize = resultSize;
			fNext = next;
		}

		public List getItemHandles() {
			return fHandles;
		}

		public IItemHandle[] handlesAsArray() {
			return fHandles.toArray(new IItemHandle[fHandles.size()]);
		}

		public int getResultSize() {
			return fResultSize;
		}

		public int getNextStartPosition() {
			return fNext;
		}

		public boolean hasNext() {
			return fNext < fResultSize;
		}

		public UUID getToken() {
			return fToken;
		}
	}
}
