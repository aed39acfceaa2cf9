/*
 * Declares a UI item handle's parts (kind, item id, optional state id) and the joined value that
 * UIItemHandle builds and parses.
 */
package com.ibm.team.apt.api.common;

/**
 * A reference to a UI item by its kind, its item id and, optionally, its state id. Its value is
 * <code>&lt;qualified kind&gt;;&lt;item id&gt;[;&lt;state id&gt;]</code>.
 */
public interface IUIItemHandle<T extends IUIItem> {

	ItemType getType();

	String getItemId();

	/** The state id, or null. */
	String getStateId();

	String getHandleValue();
}
