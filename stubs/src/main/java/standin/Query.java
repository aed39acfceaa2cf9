// Stand-in for the team platform's item and data queries: run in memory over the current states of the stored items.
package standin;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Arguments bind to the parameters in the order they were made. The query's model matches the
 * items of its type and of the types whose item interfaces extend its own. A data query gives a
 * row for each match and each combination of the list values its selection passes through (an
 * empty list gives none); a filter reads those joined values where it shares their path, and
 * asks for any value elsewhere.
 */
public final class Query implements IItemQuery, IDataQuery {

	private final QueryModel fModel;
	private IPredicate fFilter;
	private final List<QueryModel> fSelection = new ArrayList<QueryModel>();
	private final List<QueryModel> fOrder = new ArrayList<QueryModel>();
	private final List<Boolean> fAscending = new ArrayList<Boolean>();
	private boolean fDistinct;
	private int fLimit = Integer.MAX_VALUE;
	private int fArguments;

	public Query(IItemQueryModel model) {
		fModel = (QueryModel) model;
	}

	static Repository repository() {
		return Server.current().repository();
	}

	public Query filter(IPredicate predicate) {
		fFilter = predicate;
		return this;
	}

	public Query distinct() {
		fDistinct = true;
		return this;
	}

	public Query select(ISelectionElement... elements) {
		for (ISelectionElement element : elements) {
			fSelection.add((QueryModel) element);
		}
		return this;
	}

	public ISelectionElement countDistinct(ISelectionElement element) {
		return new Count((QueryModel) element);
	}

	/** The number of distinct values of a field among the matches. */
	static final class Count extends QueryModel {
		final QueryModel fField;

		Count(QueryModel field) {
			super(null);
			fField = field;
		}
	}

	public Query orderByAsc(ISelectionElement element) {
		fOrder.add((QueryModel) element);
		fAscending.add(Boolean.TRUE);
		return this;
	}

	public Query orderByDsc(ISelectionElement element) {
		fOrder.add((QueryModel) element);
		fAscending.add(Boolean.FALSE);
		return this;
	}

	public void setResultLimit(int limit) {
		fLimit = limit;
	}

	public Arg newItemHandleArg() {
		return new Arg(fArguments++);
	}

	public Arg newStringArg() {
		return new Arg(fArguments++);
	}

	public Arg newUUIDArg() {
		return new Arg(fArguments++);
	}

	public Arg newDateTimeArg() {
		return new Arg(fArguments++);
	}

	/** The matching items, ordered and limited. */
	List<IItem> items(Object[] parameters) throws TeamRepositoryException {
		List<IItem> result = new ArrayList<IItem>();
		// Every stored item is read and tested in memory on each run, whereas the team platform's
		// query service translates the query for its repository database and runs it there.
		for (IItem item : repository().allItems()) {
			if (QueryModel.isOfType(item, fModel.fType) && (fFilter == null || ((Predicate) fFilter).fTest.test(new Eval(item, parameters)))) {
				result.add(item);
			}
		}
		if (!fOrder.isEmpty()) {
			final Map<IItem, List<Object>> keys = new HashMap<IItem, List<Object>>();
			for (IItem item : result) {
				List<Object> key = new ArrayList<Object>();
				for (QueryModel order : fOrder) {
					List<Object> values = order.values(new Eval(item, parameters));
					key.add(values.isEmpty() ? null : QueryModel.normalize(values.get(0)));
				}
				keys.put(item, key);
			}
			result.sort((a, b) -> {
				for (int i = 0; i < fOrder.size(); i++) {
					int comparison = QueryModel.compare(keys.get(a).get(i), keys.get(b).get(i));
					if (comparison != 0) {
						return fAscending.get(i) ? comparison : -comparison;
					}
				}
				return 0;
			});
		}
		return result.size() > fLimit ? new ArrayList<IItem>(result.subList(0, fLimit)) : result;
	}

	/** Handles of the matching items, of their concrete types. */
	List<IItemHandle> handles(Object[] parameters) throws TeamRepositoryException {
		List<IItemHandle> handles = new ArrayList<IItemHandle>();
		for (IItem item : items(parameters)) {
			handles.add(item.getItemHandle());
		}
		return handles;
	}

	/** The rows of a data query: the selected values of each match and join. */
	List<IDataRow> rows(Object[] parameters) throws TeamRepositoryException {
		Set<List<Object>> rows = new LinkedHashSet<List<Object>>();
		List<List<Object>> all = new ArrayList<List<Object>>();
		for (IItem item : repository().allItems()) {
			if (!QueryModel.isOfType(item, fModel.fType)) {
				continue;
			}
			for (Map<String, Object> joins : joins(item, parameters)) {
				Eval eval = new Eval(item, parameters);
				eval.fJoins.putAll(joins);
				if (fFilter != null && !((Predicate) fFilter).fTest.test(eval)) {
					continue;
				}
				List<Object> row = new ArrayList<Object>();
				for (QueryModel element : fSelection) {
					List<Object> values = (element instanceof Count ? ((Count) element).fField : element).values(eval);
					row.add(values.isEmpty() ? null : values.get(0));
				}
				if (!fDistinct || rows.add(normalized(row))) {
					all.add(row);
				}
			}
		}
		List<IDataRow> result = new ArrayList<IDataRow>();
		if (!fSelection.isEmpty() && fSelection.get(0) instanceof Count) {
			Set<Object> distinct = new java.util.HashSet<Object>();
			for (List<Object> row : all) {
				distinct.add(QueryModel.normalize(row.get(0)));
			}
			distinct.remove(null);
			result.add(new Row(java.util.Collections.<Object>singletonList(Long.valueOf(distinct.size()))));
			return result;
		}
		for (List<Object> row : all.size() > fLimit ? all.subList(0, fLimit) : all) {
			result.add(new Row(row));
		}
		return result;
	}

	private static List<Object> normalized(List<Object> row) {
		List<Object> result = new ArrayList<Object>();
		for (Object value : row) {
			result.add(QueryModel.normalize(value));
		}
		return result;
	}

	/** Each combination of the list values that the selection's paths pass through. */
	private List<Map<String, Object>> joins(IItem item, Object[] parameters) throws TeamRepositoryException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		result.add(new HashMap<String, Object>());
		for (QueryModel selected : fSelection) {
			QueryModel element = selected instanceof Count ? ((Count) selected).fField : selected;
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < element.fReaders.size(); i++) {
				key.append('/').append(element.fNames.get(i));
				List<Map<String, Object>> next = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> joins : result) {
					if (joins.containsKey(key.toString())) {
						next.add(joins);
						continue;
					}
					QueryModel prefix = new QueryModel(null);
					prefix.fNames = element.fNames.subList(0, i);
					prefix.fReaders = element.fReaders.subList(0, i);
					Eval eval = new Eval(item, parameters);
					eval.fJoins.putAll(joins);
					List<Object> parents = prefix.values(eval);
					Object value = parents.isEmpty() ? null : element.fReaders.get(i).read(parents.get(0));
					if (value instanceof java.util.Collection || (value != null && value.getClass().isArray())) {
						List<Object> elements = new ArrayList<Object>();
						QueryModel.flatten(value, elements);
						for (Object each : elements) {
							Map<String, Object> joined = new HashMap<String, Object>(joins);
							joined.put(key.toString(), each);
							next.add(joined);
						}
					} else {
						next.add(joins);
					}
				}
				result = next;
			}
		}
		return result;
	}

	/** The item a predicate is tested on, the query's parameters and the joined values. */
	static final class Eval {
		final Object fItem;
		final Object[] fParameters;
		final Map<String, Object> fJoins = new HashMap<String, Object>();

		Eval(Object item, Object[] parameters) {
			fItem = item;
			fParameters = parameters == null ? new Object[0] : parameters;
		}

		/** An argument's parameter, or the value itself. */
		Object resolve(Object value) {
			return value instanceof Arg ? fParameters[((Arg) value).fIndex] : value;
		}
	}

	interface Test {
		boolean test(Eval eval) throws TeamRepositoryException;
	}

	static final class Predicate implements IPredicate {
		final Test fTest;

		Predicate(Test test) {
			fTest = test;
		}

		public IPredicate _and(IPredicate other) {
			return new Predicate(e -> fTest.test(e) && ((Predicate) other).fTest.test(e));
		}

		public IPredicate _or(IPredicate other) {
			return new Predicate(e -> fTest.test(e) || ((Predicate) other).fTest.test(e));
		}

		public IPredicate _not() {
			return new Predicate(e -> !fTest.test(e));
		}
	}

	/** A query argument: the parameter at its index. */
	static final class Arg implements IItemHandleInputArg, IStringInputArg, IUUIDInputArg, IDateTimeInputArg {
		final int fIndex;

		Arg(int index) {
			fIndex = index;
		}
	}

	/** A row of a data query. */
	static final class Row implements IDataRow {
		private final List<Object> fValues;

		Row(List<Object> values) {
			fValues = values;
		}

		public Object getObject(int position) {
			return fValues.get(position);
		}

		public String getString(int position) {
			Object value = fValues.get(position);
			if (value instanceof IItemHandle) {
				return ((IItemHandle) value).getItemId().getUuidValue();
			}
			if (value instanceof UUID) {
				return ((UUID) value).getUuidValue();
			}
			if (value instanceof Identifier) {
				return ((Identifier<?>) value).getStringIdentifier();
			}
			return value == null ? null : value.toString();
		}

		public UUID getUUID(int position) {
			Object value = fValues.get(position);
			return value == null ? null : value instanceof UUID ? (UUID) value : value instanceof IItemHandle ? ((IItemHandle) value).getItemId() : UUID.valueOf(value.toString());
		}

		public long getLong(int position) {
			Object value = fValues.get(position);
			return value instanceof Number ? ((Number) value).longValue() : value instanceof Date ? ((Date) value).getTime() : 0;
		}

		public int getInt(int position) {
			return (int) getLong(position);
		}

		@Override
		public String toString() {
			return Arrays.toString(fValues.toArray());
		}
	}
}
