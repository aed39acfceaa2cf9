/*
 * A single rule: an enabled flag, a label, an int priority, an expression and a color, all of them
 * strings except the flag and the priority.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * A colorization rule of a plan mode.
 */
public interface ColorizeDTO {

	boolean isEnabled();

	void setEnabled(boolean enabled);

	String getLabel();

	void setLabel(String label);

	int getPriority();

	void setPriority(int priority);

	String getExpression();

	void setExpression(String expression);

	String getColor();

	void setColor(String color);
}
