/*
 * Walks an item tree depth-first through the accessor, calling the subclass's visit on each item
 * before its children, so every subclass adds into the one shared progress object.
 */
package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.internal.common.duration.IProgressInformation;
import com.ibm.team.apt.internal.common.duration.IProgressItemAccessor;

public abstract class AbstractProgressComputer<T> {

	protected IProgressInformation fProgressInformation;
	protected IProgressItemAccessor<T> fItemAccessor;
	
	public AbstractProgressComputer(IProgressItemAccessor<T> itemAccessor, IProgressInformation progressInformation) {
		this.fItemAccessor= itemAccessor;
		this.fProgressInformation= progressInformation;
	}
	
	@SuppressWarnings("unchecked")
	public void compute(T item) {
		visit(item);
		// getChildren yields plain objects, hence the unchecked cast back to T.
		for (Object child : fItemAccessor.getChildren(item)) {
			compute((T) child);
		}
	}
	
	protected abstract void visit(T item);
}
