// Stand-in for the team platform's item query: the items of a model that match a filter, in an order.
package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;

public interface IItemQuery {

	IFactory FACTORY = standin.Query::new;

	interface IFactory {
		IItemQuery newInstance(IItemQueryModel model);
	}

	IItemQuery filter(IPredicate predicate);

	IItemQuery distinct();

	IItemQuery orderByAsc(ISelectionElement element);

	IItemQuery orderByDsc(ISelectionElement element);

	void setResultLimit(int limit);

	IItemHandleInputArg newItemHandleArg();

	IStringInputArg newStringArg();

	IUUIDInputArg newUUIDArg();

	IDateTimeInputArg newDateTimeArg();
}
