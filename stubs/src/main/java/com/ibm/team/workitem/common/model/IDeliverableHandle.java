// Stand-in for the work item component's reference to a deliverable.
package com.ibm.team.workitem.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IDeliverableHandle extends IAuditableHandle {
}
