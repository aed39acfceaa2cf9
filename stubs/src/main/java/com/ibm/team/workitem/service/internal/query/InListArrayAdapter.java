// Stand-in for the work item component's in-list source over an array.
package com.ibm.team.workitem.service.internal.query;

import com.ibm.team.repository.common.query.ast.IInListValueSource;

public class InListArrayAdapter<T> implements IInListValueSource<T> {

	private final T[] fValues;
	private int fNext;

	public InListArrayAdapter(T[] values) {
		fValues = values;
	}

	public boolean hasNext() {
		return fNext < fValues.length;
	}

	public T next() {
		return fValues[fNext++];
	}
}
