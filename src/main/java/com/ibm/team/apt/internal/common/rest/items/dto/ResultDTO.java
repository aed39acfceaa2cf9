/*
 * Holds a count, a trace string, item strings and untyped referenced items; the two lists have
 * getters only.
 */
package com.ibm.team.apt.internal.common.rest.items.dto;

import java.util.List;

/**
 * The result of a request: the items asked for and the items they refer to.
 */
public interface ResultDTO {

	int getCount();

	void setCount(int count);

	String get_trace();

	void set_trace(String trace);

	List<String> getItems();

	List<Object> getReferencedItems();
}
