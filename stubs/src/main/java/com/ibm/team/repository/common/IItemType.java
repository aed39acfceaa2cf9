// Stand-in for the team platform's item type: makes items and handles of its type.
package com.ibm.team.repository.common;

public interface IItemType {

	IItem createItem();

	IItemHandle createItemHandle(UUID itemId, UUID stateId);

	String getName();

	String getNamespaceURI();

	interface IRegistry {

		IRegistry INSTANCE = standin.ItemType::find;

		IItemType getItemType(String name, String namespaceURI);
	}
}
