/*
 * Pairs a work item with its links, which are kept in a raw list that has a getter only.
 */
package com.ibm.team.apt.internal.common.rcp.dto;

import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

/**
 * A work item with its links.
 */
public interface DTO_ResolvedWorkItem {

	IWorkItem getWorkItem();

	void setWorkItem(IWorkItem workItem);

	List getLinks();
}
