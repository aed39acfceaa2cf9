/*
 * Builds UI item handles from their parts or from their text value, and turns them back into that
 * text. The value is never stored: getHandleValue rebuilds it from the kind, item id and state id
 * on each call. equals, hashCode and toString all go through it, so two handles are equal exactly
 * when their values are.
 */
package com.ibm.team.apt.api.common;

/**
 * The handle of a UI item, written as <code>&lt;qualified kind&gt;;&lt;item id&gt;[;&lt;state id&gt;]</code>.
 */
public final class UIItemHandle<T extends IUIItem> implements IUIItemHandle<T> {

	private static final char SEPARATOR = ';';

	private final ItemType fType;
	private final String fItemId;
	private final String fStateId;

	private UIItemHandle(ItemType type, String itemId, String stateId) {
		fType = type;
		fItemId = itemId;
		fStateId = stateId;
	}

	public static <T extends IUIItem> IUIItemHandle<T> itemHandleFrom(ItemType type, String itemId) {
		return new UIItemHandle<T>(type, itemId, null);
	}

	public static <T extends IUIItem> IUIItemHandle<T> stateHandleFrom(ItemType type, String itemId, String stateId) {
		return new UIItemHandle<T>(type, itemId, stateId);
	}

	/**
	 * Parses a handle value.
	 *
	 * @throws IllegalArgumentException if the value is no handle of a known kind
	 */
	public static <T extends IUIItem> IUIItemHandle<T> fromHandle(String handleValue) {
		if (handleValue == null) {
			throw new IllegalArgumentException("No handle"); //$NON-NLS-1$
		}
		// The limit -1 keeps trailing empty segments, so kind;id; gives three segments with an
		// empty state id (stored as null), and kind;id;s;x gives four and is rejected.
		String[] segments = handleValue.split(String.valueOf(SEPARATOR), -1);
		if (segments.length < 2 || segments.length > 3 || segments[1].length() == 0) {
			throw new IllegalArgumentException("Malformed handle: " + handleValue); //$NON-NLS-1$
		}
		// Text of an unknown kind becomes $UNKNOWN; the next test lets it through only when the
		// text is $UNKNOWN's own qualified name.
		ItemType type = ItemType.fromString(segments[0]);
		if (type == ItemType.$UNKNOWN && !type.getQualifiedName().equals(segments[0])) {
			throw new IllegalArgumentException("Unknown item type in handle: " + handleValue); //$NON-NLS-1$
		}
		// For example, item:com.ibm.team.workitem:WorkItem;42 gives kind WorkItem, item id 42 and
		// a null state id. Neither id may contain ';' if the value is to parse back into the same
		// parts.
		return new UIItemHandle<T>(type, segments[1], segments.length == 3 && segments[2].length() > 0 ? segments[2] : null);
	}

	public ItemType getType() {
		return fType;
	}

	public String getItemId() {
		return fItemId;
	}

	public String getStateId() {
		return fStateId;
	}

	public String getHandleValue() {
		StringBuilder value = new StringBuilder(fType.getQualifiedName()).append(SEPARATOR).append(fItemId);
		if (fStateId != null) {
			value.append(SEPARATOR).append(fStateId);
		}
		return value.toString();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof UIItemHandle && getHandleValue().equals(((UIItemHandle<?>) other).getHandleValue());
	}

	@Override
	public int hashCode() {
		return getHandleValue().hashCode();
	}

	@Override
	public String toString() {
		return getHandleValue();
	}
}
