// Stand-in for the team platform's reference, kept by a migration, to an item of a type the current model no longer has.
package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.UUID;

public interface IDynamicItemHandle {

	UUID getItemId();
}
