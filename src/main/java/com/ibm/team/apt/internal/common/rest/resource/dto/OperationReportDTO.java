/*
 * Holds an int severity and a getter-only list of message strings.
 */
package com.ibm.team.apt.internal.common.rest.resource.dto;

import java.util.List;

/**
 * The outcome of an operation: a severity and messages.
 */
public interface OperationReportDTO {

	int getSeverity();

	void setSeverity(int severity);

	List<String> getMessages();
}
