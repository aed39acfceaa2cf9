// Stand-in for the work item component's OSLC attribute of a resource type: its identifiers, value type and property.
package com.ibm.team.workitem.common.internal.oslc.mappings;

import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.oslc.Version;

public interface IAttributeDescriptor {

	/** The identifier clients know. */
	String getPublicIdentifier();

	/** The identifier the resource knows; the public one unless declared. */
	String getInternalIdentifier();

	/** The type of the values; empty when not declared. */
	String getAttributeType();

	/** The name of the attribute's resource under the resource's path. */
	String getReferenceName();

	Property getProperty(Version version);
}
