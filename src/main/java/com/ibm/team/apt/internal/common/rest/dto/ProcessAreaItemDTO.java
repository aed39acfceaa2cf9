/*
 * Describes a process area as a UI item with its development line, parent, archived flag and a
 * getter-only list of member strings; ProjectAreaItemDTO and TeamAreaItemDTO extend it.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A process area.
 */
public interface ProcessAreaItemDTO extends UIItemDTO {

	String getDevLine();

	void setDevLine(String devLine);

	String getParent();

	void setParent(String parent);

	boolean isArchived();

	void setArchived(boolean archived);

	List<String> getMembers();
}
