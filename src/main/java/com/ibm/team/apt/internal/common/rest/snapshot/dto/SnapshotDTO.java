package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * A plan snapshot.
 */
public interface SnapshotDTO {
}
