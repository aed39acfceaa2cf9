/*
 * Describes the work item attribute that holds an item's complexity, by its id, display name and
 * short name.
 */
package com.ibm.team.apt.internal.common.duration;

/**
 * The work item attribute that holds an item's complexity (e.g. story points), with its names.
 */
public interface IComplexityAttribute {

	String getAttributeId();

	String getDisplayName();

	/** The unit, e.g. "pts". */
	String getShortDisplayName();
}
