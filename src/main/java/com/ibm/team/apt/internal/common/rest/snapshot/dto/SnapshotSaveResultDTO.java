package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * The result of saving a snapshot.
 */
public interface SnapshotSaveResultDTO {
}
