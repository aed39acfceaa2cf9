/*
 * Maps a planning attribute descriptor to the identifier of the work item attribute it reads.
 */
package com.ibm.team.apt.internal.common;

import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

/**
 * How planning attributes map to work item attributes.
 */
public class PlanItemAttributes
{
	private PlanItemAttributes()
	{
	}

	/**
	 * The work item attribute that the planning attribute reads: its query id, or its own id when
	 * it has none.
	 */
	public static Identifier<IAttribute> getAttributeId(IAttributeDefinitionDescriptor attribute)
	{
		String queryId = attribute.getQueryId();
		// An empty query id falls back too: a query id of "" and an id of "x" give the identifier
		// "x".
		return Identifier.create(IAttribute.class, queryId != null && queryId.length() > 0 ? queryId : attribute.getId());
	}
}
