/*
 * Pairs each attribute kind with a fixed int code that getValue returns.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * The kind of a work item attribute's values, as the web UI reads them; the code tells how a value
 * is written.
 */
public enum WorkItemAttributeType {

	/**
	 * The codes skip 8 and jump to 100 from ITEM_LITERAL on, so getValue differs from ordinal():
	 * TYPE_LITERAL has ordinal 8 but value 9.
	 */
	STRING_LITERAL(0), HTML_LITERAL(1), INTEGER_LITERAL(2), FLOAT_LITERAL(3), BOOLEAN_LITERAL(4), DATE_LITERAL(5), TAGS_LITERAL(6),
	DURATION_LITERAL(7), TYPE_LITERAL(9), ITEM_LITERAL(100), ENUMERATION_LITERAL(101), STATE_LITERAL(102), RESOLUTION_LITERAL(103);

	private final int fValue;

	private WorkItemAttributeType(int value) {
		fValue = value;
	}

	public int getValue() {
		return fValue;
	}
}
