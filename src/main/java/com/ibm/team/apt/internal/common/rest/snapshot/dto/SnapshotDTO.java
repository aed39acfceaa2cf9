/*
 * Holds a snapshot's item and state ids, name, comment, plan item and type strings, and its
 * creation Timestamp. Members are BaselineMemberDTO values: one for the process item, set singly,
 * and getter-only lists for work items and iterations. An int counts the work items that cannot be
 * read.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

import java.sql.Timestamp;
import java.util.List;

/**
 * A plan snapshot: its data, its type, and (when read whole) its members and how many of its work
 * items the user cannot read.
 */
public interface SnapshotDTO {

	String getItemId();

	void setItemId(String itemId);

	String getStateId();

	void setStateId(String stateId);

	String getName();

	void setName(String name);

	String getComment();

	void setComment(String comment);

	String getPlanItem();

	void setPlanItem(String planItem);

	String getType();

	void setType(String type);

	Timestamp getCreationDate();

	void setCreationDate(Timestamp creationDate);

	/**
	 * The process item is the one member with a setter; work item and iteration members are
	 * reached only through their lists.
	 */
	BaselineMemberDTO getProcessItem();

	void setProcessItem(BaselineMemberDTO processItem);

	List<BaselineMemberDTO> getWorkItems();

	List<BaselineMemberDTO> getIterations();

	int getNotAccessibleCount();

	void setNotAccessibleCount(int notAccessibleCount);
}
