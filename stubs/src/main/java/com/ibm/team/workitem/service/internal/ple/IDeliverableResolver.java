// Stand-in for the work item component's resolver of the deliverables (releases) an item is linked to, offered by other components.
package com.ibm.team.workitem.service.internal.ple;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

public interface IDeliverableResolver {

	/** The deliverables of an item for links of the type. */
	List<IDeliverableHandle> getDeliverables(IItemHandle item, ILinkType linkType) throws TeamRepositoryException;

	/** The deliverables of a work item for links of the type, or null when the resolver does not know them. */
	List<IDeliverableHandle> getDeliverables(IWorkItem workItem, String linkTypeId) throws TeamRepositoryException;
}
