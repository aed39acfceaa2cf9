// Stand-in for the team platform's reference to an item whose states are kept.
package com.ibm.team.repository.common;

public interface IAuditableHandle extends IItemHandle {
}
