/*
 * Wraps a getter-only list of SnapshotDTO values.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

import java.util.List;

/**
 * Plan snapshots.
 */
public interface SnapshotListDTO {

	List<SnapshotDTO> getSnapshots();
}
