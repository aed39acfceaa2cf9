/*
 * Holds a success flag, a message string and the saved SnapshotDTO.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * The result of saving a snapshot.
 */
public interface SnapshotSaveResultDTO {

	boolean isSuccess();

	void setSuccess(boolean success);

	String getMessage();

	void setMessage(String message);

	SnapshotDTO getSnapshot();

	void setSnapshot(SnapshotDTO snapshot);
}
