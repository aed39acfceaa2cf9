/*
 * Holds one node's string value and the list of values it leads to, with no setter for that list.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * A node of a hierarchy: its value and the values it leads to.
 */
public interface NodeDTO {

	String getValue();

	void setValue(String value);

	List<String> getOutgoing();
}
