// Stand-in for the team platform's query models: one class is every model, field and reference, as a path of properties from the queried item.
package standin;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.workitem.common.model.Identifier;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A model of an item type (its root, <code>ROOT</code>, has an empty path), a reference to items
 * of a type or a plain field. A model class is a small subclass whose methods name its fields:
 * <code>field("name")</code> for a value, <code>reference("owner", OtherModel.ROOT)</code> for a
 * reference that goes on with the fields of the other model. A step may also read its values
 * with a function (<code>step</code>), where the property is derived.
 */
public class QueryModel implements IItemQueryModel, IDynamicItemQueryModel, IDateTimeField, Cloneable {

	/** Reads the values of one step from an element (an item, or a value of the step before). */
	public interface Reader {
		Object read(Object element) throws TeamRepositoryException;
	}

	/** The type of the items this model stands for; null for a plain field. */
	IItemType fType;
	/** The names of the steps; a prefix of them names a join of a data query's row. */
	List<String> fNames = new ArrayList<String>();
	List<Reader> fReaders = new ArrayList<Reader>();

	public QueryModel(IItemType type) {
		fType = type;
	}

	/** A field of the model's items: the property of that name. */
	protected QueryModel field(String property) {
		return step(property, null, new QueryModel(null));
	}

	/** A reference of the model's items: the property of that name, with the target's fields. */
	protected <M extends QueryModel> M reference(String property, M target) {
		return step(property, null, target);
	}

	/** A step whose values the reader gives (a property read when the reader is null). */
	@SuppressWarnings("unchecked")
	protected <M extends QueryModel> M step(final String name, Reader reader, M target) {
		M copy;
		try {
			copy = (M) target.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		copy.fNames = new ArrayList<String>(fNames);
		copy.fNames.add(name);
		copy.fReaders = new ArrayList<Reader>(fReaders);
		copy.fReaders.add(reader != null ? reader : element -> property(element, name));
		return copy;
	}

	public QueryModel itemId() {
		return field(IItem.ITEM_ID_PROPERTY);
	}

	public QueryModel stateId() {
		return field(IItem.STATE_ID_PROPERTY);
	}

	/** The same path, with the fields of the given model. */
	@SuppressWarnings("unchecked")
	public <M> M _target(M model) {
		QueryModel target = (QueryModel) model;
		try {
			QueryModel copy = (QueryModel) target.clone();
			copy.fNames = fNames;
			copy.fReaders = fReaders;
			return (M) copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	// --- predicates

	public IPredicate _eq(Object value) {
		return compare(value, c -> c == 0);
	}

	public IPredicate _notEq(Object value) {
		return _eq(value)._not();
	}

	public IPredicate _ltOrEq(Object value) {
		return compare(value, c -> c <= 0);
	}

	public IPredicate _gtOrEq(Object value) {
		return compare(value, c -> c >= 0);
	}

	private interface Comparison {
		boolean holds(int comparison);
	}

	private IPredicate compare(final Object value, final Comparison comparison) {
		return new Query.Predicate(e -> {
			Object expected = normalize(e.resolve(value));
			for (Object actual : values(e)) {
				Object normalized = normalize(actual);
				if (expected == null ? false : comparison.holds(compare(normalized, expected))) {
					return true;
				}
			}
			return false;
		});
	}

	public IPredicate _in(Object[] values) {
		return new Query.Predicate(e -> {
			Set<Object> expected = new HashSet<Object>();
			for (Object value : values) {
				expected.add(normalize(e.resolve(value)));
			}
			return matchesAny(e, expected);
		});
	}

	/** The source is read once, when the predicate is made. */
	public IPredicate _inLargeList(IInListValueSource<?> source) {
		final Set<Object> expected = new HashSet<Object>();
		try {
			while (source.hasNext()) {
				expected.add(normalize(source.next()));
			}
		} catch (TeamRepositoryException e) {
			throw new IllegalStateException(e);
		}
		return new Query.Predicate(e -> matchesAny(e, expected));
	}

	private boolean matchesAny(Query.Eval e, Set<Object> expected) throws TeamRepositoryException {
		for (Object actual : values(e)) {
			if (expected.contains(normalize(actual))) {
				return true;
			}
		}
		return false;
	}

	/** SQL like: % any text, _ one character; case is ignored. */
	public IPredicate _ignoreCaseLike(final Object pattern) {
		return new Query.Predicate(e -> {
			Object text = e.resolve(pattern);
			if (text == null) {
				return false;
			}
			StringBuilder regex = new StringBuilder();
			for (char c : text.toString().toCharArray()) {
				regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Pattern compiled = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			for (Object actual : values(e)) {
				if (compiled.matcher(actual.toString()).matches()) {
					return true;
				}
			}
			return false;
		});
	}

	public IPredicate _isNull() {
		return new Query.Predicate(e -> values(e).isEmpty());
	}

	public IPredicate _isTrue() {
		return new Query.Predicate(e -> values(e).contains(Boolean.TRUE));
	}

	/** A missing boolean is false. */
	public IPredicate _isFalse() {
		return _isTrue()._not();
	}

	/** The items at this path are of the type or of a type whose items extend its interface. */
	public IPredicate _isTypeOf(final IItemType type) {
		return new Query.Predicate(e -> {
			for (Object actual : values(e)) {
				if (actual instanceof IItemHandle && isOfType((IItemHandle) actual, type)) {
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Some item of the other model, that matches the condition when one is given, has a value of
	 * its element equal to a value of this model's element.
	 */
	public IPredicate _exists(final QueryModel other, final ISelectionElement left, final ISelectionElement right, final IPredicate condition) {
		return new Query.Predicate(e -> {
			Set<Object> expected = new HashSet<Object>();
			for (Object value : ((QueryModel) left).values(e)) {
				expected.add(normalize(value));
			}
			for (IItem item : Query.repository().allItems()) {
				Query.Eval eval = new Query.Eval(item, e.fParameters);
				if (isOfType(item, other.fType) && ((QueryModel) right).matchesAny(eval, expected) && (condition == null || ((Query.Predicate) condition).fTest.test(eval))) {
					return true;
				}
			}
			return false;
		});
	}

	// --- evaluation

	static boolean isOfType(IItemHandle item, IItemType type) {
		ItemType actual = (ItemType) item.getItemType();
		return type == null || ((ItemType) type).getItemInterface().isAssignableFrom(actual.getItemInterface());
	}

	/** The values at the path for the evaluation's item, with its joined elements. */
	List<Object> values(Query.Eval e) throws TeamRepositoryException {
		List<Object> current = new ArrayList<Object>();
		current.add(e.fItem);
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < fReaders.size(); i++) {
			key.append('/').append(fNames.get(i));
			if (e.fJoins.containsKey(key.toString())) {
				Object bound = e.fJoins.get(key.toString());
				current = new ArrayList<Object>();
				if (bound != null) {
					current.add(bound);
				}
				continue;
			}
			List<Object> next = new ArrayList<Object>();
			for (Object element : current) {
				flatten(fReaders.get(i).read(element), next);
			}
			current = next;
		}
		return current;
	}

	static void flatten(Object value, List<Object> into) {
		if (value == null) {
			return;
		}
		if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				flatten(element, into);
			}
		} else if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				flatten(Array.get(value, i), into);
			}
		} else {
			into.add(value);
		}
	}

	/**
	 * The property of an element: ids of a handle, the stored property of an item (a handle is
	 * fetched first), the entry of a map.
	 */
	static Object property(Object element, String name) throws TeamRepositoryException {
		if (element instanceof Map) {
			return ((Map<?, ?>) element).get(name);
		}
		if (!(element instanceof IItemHandle)) {
			return null;
		}
		IItemHandle handle = (IItemHandle) element;
		if (IItem.ITEM_ID_PROPERTY.equals(name)) {
			return handle.getItemId();
		}
		ItemType.Item item = ItemType.of(handle);
		if (item.fHandle) {
			try {
				item = ItemType.of(Query.repository().fetchItem(handle, null));
			} catch (ItemNotFoundException e) {
				return null;
			}
		}
		return IItem.STATE_ID_PROPERTY.equals(name) ? item.fStateId : item.get(name);
	}

	/** A value as it compares: an item's id, an identifier's text, a date's time, a number as long. */
	static Object normalize(Object value) {
		if (value instanceof IItemHandle) {
			return ((IItemHandle) value).getItemId();
		}
		if (value instanceof Identifier) {
			return ((Identifier<?>) value).getStringIdentifier();
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Integer || value instanceof Short) {
			return ((Number) value).longValue();
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		return value;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : a == null ? -1 : 1;
		}
		if (a instanceof UUID || b instanceof UUID || a.getClass() != b.getClass() || !(a instanceof Comparable)) {
			return a.toString().equals(b.toString()) ? 0 : a.toString().compareTo(b.toString());
		}
		return ((Comparable) a).compareTo(b);
	}

	// --- the dynamic model of an item type

	public List<String> getAllFields() {
		List<String> names = new ArrayList<String>();
		for (Method method : fType == null ? new Method[0] : ((ItemType) fType).getItemInterface().getMethods()) {
			String name = method.getName();
			if (method.getParameterCount() == 0 && name.startsWith("get") && name.length() > 3 && !IItemHandle.class.isAssignableFrom(method.getReturnType())) { //$NON-NLS-1$
				names.add(Character.toLowerCase(name.charAt(3)) + name.substring(4));
			}
		}
		return names;
	}

	public List<String> getAllReferences() {
		List<String> names = new ArrayList<String>();
		for (Method method : fType == null ? new Method[0] : ((ItemType) fType).getItemInterface().getMethods()) {
			String name = method.getName();
			if (method.getParameterCount() == 0 && name.startsWith("get") && name.length() > 3 && IItemHandle.class.isAssignableFrom(method.getReturnType())) { //$NON-NLS-1$
				names.add(Character.toLowerCase(name.charAt(3)) + name.substring(4));
			}
		}
		return names;
	}

	public IField getField(String name) {
		return field(name);
	}

	public IDynamicItemQueryModel getReference(String name) {
		return reference(name, new QueryModel(null));
	}

	@Override
	public String toString() {
		return (fType == null ? "" : fType.toString()) + fNames; //$NON-NLS-1$
	}
}
