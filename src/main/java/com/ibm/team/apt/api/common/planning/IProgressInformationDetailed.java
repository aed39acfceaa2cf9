/*
 * Adds to progress totals the ids of the counted descendants, added one at a time and read back as
 * an array.
 */
package com.ibm.team.apt.api.common.planning;

/**
 * Progress of one work item with its descendants: the item ids of the descendants that were
 * counted.
 */
public interface IProgressInformationDetailed extends IProgressInformation {

	void addDescendantItemId(String descendantItemId);

	String[] getDescendantsItemIds();
}
