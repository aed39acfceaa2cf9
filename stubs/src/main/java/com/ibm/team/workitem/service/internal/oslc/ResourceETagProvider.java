// Stand-in for the work item component's entity tags of items that have OSLC resources: the tag of the item's resource.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemETagProvider;
import com.ibm.team.workitem.common.internal.oslc.mappings.AttributeTypeMapping;

public class ResourceETagProvider implements IItemETagProvider {

	public String getETag(IItem item) throws TeamRepositoryException {
		String type = AttributeTypeMapping.getAttributeType(item);
		IResource resource = type == null ? null : ResourceHandlerRegistry.getInstance().getResource(type, item);
		try {
			return resource == null ? null : resource.getETag();
		} catch (BadRequestException e) {
			throw new TeamRepositoryException(e);
		}
	}
}
