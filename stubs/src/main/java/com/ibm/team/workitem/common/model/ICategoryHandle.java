// Stand-in for the work item component's reference to a category.
package com.ibm.team.workitem.common.model;

import com.ibm.team.repository.common.IAuditableHandle;

public interface ICategoryHandle extends IAuditableHandle {
}
