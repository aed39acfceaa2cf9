// Stand-in for the team platform's blackboard of a migration: unknown properties kept from the import for the later steps.
package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.IItemHandle;

public interface IMigrationDataStore {

	/** Keeps the properties for the item; the item id is the key, whatever state the handle names. */
	void storeUnknownProperties(IItemHandle item, IUnknownProperties unknownProperties);

	/** The properties kept for the item, or null. */
	IUnknownProperties fetchUnknownProperties(IItemHandle item);
}
