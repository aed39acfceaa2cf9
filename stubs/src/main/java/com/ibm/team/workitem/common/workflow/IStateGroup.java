// Stand-in for the work item component's group of workflow states across the workflows of a project area.
package com.ibm.team.workitem.common.workflow;

import java.net.URL;
import java.util.Collection;

public interface IStateGroup {

	String getIdentifier();

	String getName();

	URL getIconUrl();

	/** The id of the group at the top of the hierarchy of groups this one belongs to. */
	String getTopLevelGroupId();

	/** The states (each with a resolution or none) of the workflows that make up the group. */
	Collection<StateResolutionPair> getStateResolutionPairs();
}
