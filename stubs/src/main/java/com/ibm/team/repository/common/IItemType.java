// Stand-in for the team platform's item type: makes items and handles of its type.
package com.ibm.team.repository.common;

import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;

public interface IItemType {

	IItem createItem();

	IItemHandle createItemHandle(UUID itemId, UUID stateId);

	String getName();

	String getNamespaceURI();

	/** The query model of the type, its fields and references by name. */
	IDynamicItemQueryModel getQueryModel();

	interface IRegistry {

		IRegistry INSTANCE = standin.ItemType::find;

		IItemType getItemType(String name, String namespaceURI);
	}
}
