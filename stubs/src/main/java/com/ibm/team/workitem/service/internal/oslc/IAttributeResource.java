// Stand-in for the work item component's OSLC attribute of a composite resource.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;

public interface IAttributeResource {

	IAttributeDescriptor getDescriptor();
}
