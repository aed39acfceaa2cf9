// Stand-in for the team platform's reference to an item: its id, the state it names (or null) and its type.
package com.ibm.team.repository.common;

public interface IItemHandle {

	UUID getItemId();

	UUID getStateId();

	IItemType getItemType();

	boolean sameItemId(IItemHandle other);

	boolean sameStateId(IItemHandle other);
}
