package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * Plan snapshots.
 */
public interface SnapshotListDTO {
}
