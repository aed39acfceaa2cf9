// Stand-in for the work item component's server service.
package com.ibm.team.workitem.service;

import com.ibm.team.workitem.common.IWorkItemCommon;

public interface IWorkItemServer extends IWorkItemCommon {
}
