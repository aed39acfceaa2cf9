// Stand-in for the work item component's server access to auditable items.
package com.ibm.team.workitem.service;

import com.ibm.team.workitem.common.IAuditableCommon;

public interface IAuditableServer extends IAuditableCommon {
}
