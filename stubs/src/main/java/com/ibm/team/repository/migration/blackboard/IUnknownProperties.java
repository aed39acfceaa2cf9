// Stand-in for the team platform's properties of an imported item state that the current item type no longer has.
package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;

public interface IUnknownProperties {

	/** The item the property refers to, or null when it has none or is not a reference. */
	IItemHandle getReferencedItem(String name);

	/** The item of an old item type the property refers to, or null. */
	IDynamicItemHandle getDynamicReferencedItem(String name);

	/** The helper (such as stored content) the property refers to, or null. */
	IHelper getReferencedHelper(String name);
}
