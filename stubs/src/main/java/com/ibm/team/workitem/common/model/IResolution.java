// Stand-in for the work item component's marker of workflow resolutions (the type of resolution identifiers).
package com.ibm.team.workitem.common.model;

public interface IResolution {
}
