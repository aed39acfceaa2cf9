/*
 * Declares one no-argument create method per DTO interface of this package, and a shared instance,
 * eINSTANCE, obtained from DTOProxy.factory for this interface. The package declares only
 * interfaces, so callers get DTO objects through eINSTANCE rather than constructing
 * implementations. Each create method returns the interface type named in it.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.util.DTOProxy;

/**
 * Makes the DTOs of this package.
 */
public interface RestFactory {

	/**
	 * As an interface field, eINSTANCE is implicitly public, static and final, so it is set once
	 * when RestFactory is initialized and then shared by every caller.
	 */
	RestFactory eINSTANCE = DTOProxy.factory(RestFactory.class);

	AttachedPageDTO createAttachedPageDTO();

	CALMServiceProviderDTO createCALMServiceProviderDTO();

	CategoryItemDTO createCategoryItemDTO();

	ColorizeDTO createColorizeDTO();

	ColumnDescriptorDTO createColumnDescriptorDTO();

	ComplexityAttributeDTO createComplexityAttributeDTO();

	ConfigurationDTO createConfigurationDTO();

	ContibutorAbsenceDTO createContibutorAbsenceDTO();

	ContributesToReleaseDTO createContributesToReleaseDTO();

	ContributorDTO createContributorDTO();

	DeliverableItemDTO createDeliverableItemDTO();

	DevelopmentLineDTO createDevelopmentLineDTO();

	DevelopmentLinesDTO createDevelopmentLinesDTO();

	EndPointDescriptorDTO createEndPointDescriptorDTO();

	EnumerationElementDTO createEnumerationElementDTO();

	GeneralConfigurationDTO createGeneralConfigurationDTO();

	IterationItemDTO createIterationItemDTO();

	IterationPlanDTO createIterationPlanDTO();

	IterationPlanProgressDTO createIterationPlanProgressDTO();

	IterationPlanTeamLoadResultDTO createIterationPlanTeamLoadResultDTO();

	LinkDTO createLinkDTO();

	LinkTypeDTO createLinkTypeDTO();

	MappingEntryDTO createMappingEntryDTO();

	NodeDTO createNodeDTO();

	ParameterDTO createParameterDTO();

	PlanAttributeDTO createPlanAttributeDTO();

	PlanCheckDTO createPlanCheckDTO();

	PlanEditorResultDTO createPlanEditorResultDTO();

	PlanEditorTabConfigurationDTO createPlanEditorTabConfigurationDTO();

	PlanMode2DTO createPlanMode2DTO();

	PlanTypeDTO createPlanTypeDTO();

	ProblemDescriptionDTO createProblemDescriptionDTO();

	ProcessNatureDTO createProcessNatureDTO();

	/**
	 * ProcessAreaItemDTO and ProgressInformationDTO have no create methods here; their subtypes,
	 * such as ProjectAreaItemDTO, TeamAreaItemDTO, IterationPlanProgressDTO and
	 * WorkItemProgressDTO, are created instead.
	 */
	ProjectAreaItemDTO createProjectAreaItemDTO();

	PropertyDTO createPropertyDTO();

	SearchResultDTO createSearchResultDTO();

	SharedPlanModeDTO createSharedPlanModeDTO();

	SnapshotTypeDTO createSnapshotTypeDTO();

	StateResolutionPairDTO createStateResolutionPairDTO();

	StateTransitionDTO createStateTransitionDTO();

	TeamAreaItemDTO createTeamAreaItemDTO();

	TeamAreaPathDTO createTeamAreaPathDTO();

	UIItemCollectionDTO createUIItemCollectionDTO();

	UIItemHierarchyDTO createUIItemHierarchyDTO();

	UIItemMappingDTO createUIItemMappingDTO();

	WorkItemAttributeDTO createWorkItemAttributeDTO();

	WorkItemDTO createWorkItemDTO();

	WorkItemProgressDTO createWorkItemProgressDTO();

	WorkItemsProgressDTO createWorkItemsProgressDTO();

	WorkItemTypeDTO createWorkItemTypeDTO();

	WorkflowActionDTO createWorkflowActionDTO();

	WorkflowInfoDTO createWorkflowInfoDTO();

	WorkflowResolutionDTO createWorkflowResolutionDTO();

	WorkflowStateDTO createWorkflowStateDTO();

	WorkflowStateGroupDTO createWorkflowStateGroupDTO();
}
