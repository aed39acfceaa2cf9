/*
 * Contract for a type that adds its columns to a work item query, can narrow the query's
 * predicate, and builds a T from each result row.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;

import java.util.List;

public interface ISelector<T> {

	void select( IDataQuery query, WorkItemQueryModel queryModel );
	
	/**
	 * Reads the row in the column order that select added.
	 */
	T createWorkItemInfo( IDataRow row );

	/**
	 * Values for any new argument placeholders are appended to parameters in the order the
	 * placeholders appear.
	 */
	IPredicate updatePredicate( IPredicate predicate, List<Object> parameters, WorkItemQueryModel queryModel );

}
