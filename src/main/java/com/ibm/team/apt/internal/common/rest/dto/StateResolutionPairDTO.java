/*
 * Pairs a state string with a resolution string, both with getters and setters.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * A state with a resolution.
 */
public interface StateResolutionPairDTO {

	String getState();

	void setState(String state);

	String getResolution();

	void setResolution(String resolution);
}
