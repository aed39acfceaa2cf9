/*
 * Both lists are getter-only; entry i of getNames belongs with entry i of getIds.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

import java.util.List;

/**
 * Names of plan snapshots, with their item ids at the same positions.
 */
public interface SnapshotNamesListDTO {

	List<String> getNames();

	List<String> getIds();
}
