// Stand-in for the work item component's closure of links: the link types whose relations a query can read directly.
package com.ibm.team.workitem.common.internal;

import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.util.Collection;
import java.util.Collections;

public interface ILinkClosureService {

	Collection<String> SUPPORTED_LINK_TYPES = Collections.singleton(WorkItemLinkTypes.PARENT_WORK_ITEM);
}
