package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * Names of plan snapshots.
 */
public interface SnapshotNamesListDTO {
}
