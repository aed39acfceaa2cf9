// Stand-in for the links component's link type: its id and its two end points.
package com.ibm.team.links.common.registry;

public interface ILinkType {

	String getLinkTypeId();

	IEndPointDescriptor getSourceEndPointDescriptor();

	IEndPointDescriptor getTargetEndPointDescriptor();
}
