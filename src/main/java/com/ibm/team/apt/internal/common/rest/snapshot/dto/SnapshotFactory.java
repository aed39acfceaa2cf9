/*
 * Creates each snapshot DTO, including the roll-ups and the schedule lists, through a shared
 * eINSTANCE taken from DTOProxy.factory. RollUpDTO has no create method, so roll-ups are made as
 * EstimateRollUpDTO or SizeRollUpDTO.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

import com.ibm.team.apt.internal.common.util.DTOProxy;

/**
 * Makes the snapshot DTOs.
 */
public interface SnapshotFactory {

	/**
	 * Being an interface field, eINSTANCE is implicitly static and final, so it is set once and
	 * shared.
	 */
	SnapshotFactory eINSTANCE = DTOProxy.factory(SnapshotFactory.class);

	SnapshotDTO createSnapshotDTO();

	BaselineMemberDTO createBaselineMemberDTO();

	EstimateRollUpDTO createEstimateRollUpDTO();

	SizeRollUpDTO createSizeRollUpDTO();

	SnapshotListDTO createSnapshotListDTO();

	SnapshotNamesListDTO createSnapshotNamesListDTO();

	SnapshotSaveResultDTO createSnapshotSaveResultDTO();

	CompareSnapshotDTO createCompareSnapshotDTO();

	WorkItemScheduleDTO createWorkItemScheduleDTO();

	WorkItemScheduleListDTO createWorkItemScheduleListDTO();

	IterationScheduleValidationDTO createIterationScheduleValidationDTO();
}
