// Stand-in for the team platform's base class of item types: names the property that identifies an item by name.
package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IItemType;

public abstract class ItemType implements IItemType {

	/**
	 * The property whose value names an item of this type in a named location (for example a work
	 * item's "id"), or null when the type's items have no name.
	 */
	public abstract String idPropertyName();
}
