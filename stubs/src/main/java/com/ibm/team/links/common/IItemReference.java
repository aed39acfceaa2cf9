// Stand-in for the links component's reference to an item of the repository.
package com.ibm.team.links.common;

import com.ibm.team.repository.common.IItemHandle;

public interface IItemReference extends IReference {

	IItemHandle getReferencedItem();
}
