package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.List;

/**
 * Wraps a data query result and maps each row through the selector. A null result behaves as
 * empty, and a null selector yields null elements.
 */
public class DataRowIterator<T> {

	private final ISelector<T> fSelector;
	private final IDataQueryResult fResult;
	
	/**
	 * Iterator instance that always returns nothing.
	 * @return an iterator without a selector and without a result
	 */
	public static <T> DataRowIterator<T> getEmptyIterator() {
		return new DataRowIterator<T>(null, null);
	}
	
	/**
	 * Creates a DataRowIterator that will use the given serverQueryService
	 * to process the given query.
	 * 
	 * @param selector selects the return values
	 * @param serverQueryService the service that should process the given query
	 * @param dataQuery the query to process
	 * @param parameters the parameters to bind to the query
	 * @throws TeamRepositoryException
	 */
	public DataRowIterator(ISelector<T> selector, IServerQueryService serverQueryService, IDataQuery dataQuery, List<Object> parameters) throws TeamRepositoryException {
		// The parameter list must not be null, because it is converted to the query's argument
		// array.
		this(selector, serverQueryService.queryData(dataQuery, parameters.toArray()));
	}
	
	/**
	 * Creates a DataRowIterator over the rows of the given query result.
	 * 
	 * @param selector selects the return values
	 * @param dataQueryResult the result
	 */
	public DataRowIterator(ISelector<T> selector, IDataQueryResult dataQueryResult) {
		fSelector = selector;
		fResult = dataQueryResult;
	}

	public boolean hasNext() throws TeamRepositoryException {
		return fResult != null ? fResult.hasNext() : false;
	}
	
	public T next() throws TeamRepositoryException {
		// Without a selector the row is not consumed, so hasNext stays true on a non-empty result.
		return getSelector() != null ? getSelector().createWorkItemInfo(nextRow()) : null;
	}
	
	private IDataRow nextRow() throws TeamRepositoryException {
		return fResult != null ? fResult.nextDataRow() : null;
	}

	/**
	 * Closes only an open result, so repeated calls and the empty iterator do nothing.
	 */
	public void close() throws TeamRepositoryException {
		if(fResult != null && !fResult.isClosed()) {
			fResult.close();
		}
	}
	
	public ISelector<T> getSelector() {
		return fSelector;
	}
}
