// Stand-in for the team platform's data query: selected values of the items of a model that match a filter, as rows.
package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;

public interface IDataQuery {

	IFactory FACTORY = standin.Query::new;

	interface IFactory {
		IDataQuery newInstance(IItemQueryModel model);
	}

	IDataQuery select(ISelectionElement... elements);

	/** The number of distinct values of the element among the matches: a query of one row. */
	ISelectionElement countDistinct(ISelectionElement element);

	IDataQuery filter(IPredicate predicate);

	IDataQuery distinct();

	IItemHandleInputArg newItemHandleArg();

	IStringInputArg newStringArg();

	IUUIDInputArg newUUIDArg();

	IDateTimeInputArg newDateTimeArg();
}
