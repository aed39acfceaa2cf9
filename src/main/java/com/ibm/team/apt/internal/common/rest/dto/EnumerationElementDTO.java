/*
 * A UI item for one literal: its identifier string and an int sequence value.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A literal of an enumeration.
 */
public interface EnumerationElementDTO extends UIItemDTO {

	String getLiteralIdentifier();

	void setLiteralIdentifier(String literalIdentifier);

	int getSequenceValue();

	void setSequenceValue(int sequenceValue);
}
