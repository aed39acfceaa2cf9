package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * The comparison of two snapshots.
 */
public interface CompareSnapshotDTO {
}
