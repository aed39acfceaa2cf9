/*
 * Runs one data query for each batch of up to BATCH_SIZE values and hands every row found to
 * accept. execute turns each value into a query parameter and calls run for each full batch and
 * for the remainder. run keeps the batch and a new query in fields while it calls select and
 * createPredicate. fillParameters and the create...Args helpers read those fields, so they work
 * only during those two calls. The arguments made in the filter and the parameters filled must
 * line up in order.
 */
package com.ibm.team.apt.internal.common.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.QueryIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A data query over a model, run for values a batch at a time: for each batch the subclass
 * selects the columns and makes the filter, in which {@link #fillParameters(List)} and the
 * create...Args methods stand for the batch's query parameters; each row found is accepted.
 *
 * @param <M> the query model
 * @param <P> the values the query is run for
 */
public abstract class DataInQuery<M extends IItemQueryModel, P> {

	/**
	 * 1,100 values run as three queries of 512, 512 and 76 values.
	 */
	private static final int BATCH_SIZE = 512;

	private final M fRoot;
	/**
	 * Set only while run builds and runs a query; null at any other time.
	 */
	private List<Object> fBatch;
	private IDataQuery fQuery;

	protected DataInQuery(M root) {
		fRoot = root;
	}

	/** Selects the columns of the rows. */
	protected abstract void select(IDataQuery query, M queryModel);

	/** The filter; the parameters take the values of its arguments in the order they were made. */
	protected abstract IPredicate createPredicate(IDataQuery query, M queryModel, List<Object> parameters);

	/** The query parameter that stands for the value. */
	protected abstract Object getQueryParameter(P value);

	protected abstract void accept(IDataRow row);

	/** Adds the query parameters of the batch's values. */
	protected void fillParameters(List<Object> parameters) {
		// Adds the batch in value order, which is the order in which the create...Args helpers
		// make one argument per value.
		parameters.addAll(fBatch);
	}

	/** An item handle argument for each value of the batch. */
	protected IItemHandleInputArg[] createItemHandleArgs() {
		// One argument per batch value, so the count matches what fillParameters adds. Outside
		// select and createPredicate the batch is null and this throws.
		IItemHandleInputArg[] args = new IItemHandleInputArg[fBatch.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = fQuery.newItemHandleArg();
		}
		return args;
	}

	/** A UUID argument for each value of the batch. */
	protected IUUIDInputArg[] createUUIDArgs() {
		IUUIDInputArg[] args = new IUUIDInputArg[fBatch.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = fQuery.newUUIDArg();
		}
		return args;
	}

	/** Runs the query for the values and accepts the rows found. */
	public void execute(IAuditableCommon auditableCommon, Collection<? extends P> values) throws TeamRepositoryException {
		List<Object> batch = new ArrayList<Object>();
		for (P value : values) {
			batch.add(getQueryParameter(value));
			// The batch runs as soon as it is full, so no query ever gets more than BATCH_SIZE
			// values.
			if (batch.size() == BATCH_SIZE) {
				run(auditableCommon, batch);
				batch = new ArrayList<Object>();
			}
		}
		// An empty values collection runs no query at all.
		if (!batch.isEmpty()) {
			run(auditableCommon, batch);
		}
	}

	private void run(IAuditableCommon auditableCommon, List<Object> batch) throws TeamRepositoryException {
		fBatch = batch;
		// A new query for each batch, since its filter holds that batch's own arguments.
		fQuery = IDataQuery.FACTORY.newInstance(fRoot);
		select(fQuery, fRoot);
		List<Object> parameters = new ArrayList<Object>();
		fQuery.filter(createPredicate(fQuery, fRoot, parameters));
		// The parameters were filled by createPredicate and are bound to the filter's arguments by
		// position.
		QueryIterator<IDataRow> rows = auditableCommon.getDataRowQueryIterator(fQuery, parameters.toArray(), null, null);
		try {
			while (rows.hasNext(null)) {
				accept(rows.next(null));
			}
		} finally {
			rows.close();
			fBatch = null;
			fQuery = null;
		}
	}
}
