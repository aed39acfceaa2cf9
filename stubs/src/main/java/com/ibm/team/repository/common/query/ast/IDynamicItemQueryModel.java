// Stand-in for the team platform's query model of an item type, with its fields and references by name.
package com.ibm.team.repository.common.query.ast;

import java.util.List;

public interface IDynamicItemQueryModel extends IItemQueryModel {

	/** The names of the type's properties. */
	List<String> getAllFields();

	/** The names of the type's properties that refer to items. */
	List<String> getAllReferences();

	IField getField(String name);

	IDynamicItemQueryModel getReference(String name);
}
