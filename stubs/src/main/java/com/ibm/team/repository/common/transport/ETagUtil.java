// Stand-in for the team platform's entity tags of items: the item id and the state id, quoted.
package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

public final class ETagUtil {

	private ETagUtil() {
	}

	/** A new tag for each state of the item; the mapping service adds nothing in memory. */
	public static String eTagFor(IItem item, IJPIMappingService mappingService) {
		return "\"" + item.getItemId().getUuidValue() + '.' + item.getStateId().getUuidValue() + '"'; //$NON-NLS-1$
	}
}
