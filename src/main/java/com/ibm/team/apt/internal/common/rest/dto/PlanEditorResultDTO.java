/*
 * The plan and the plan mode are strings, while the tabs are typed DTOs and the referenced items
 * are untyped objects; both lists have getters only.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * The plan editor's configuration: the plan and the plan mode it opens with (references), the
 * tabs the editor shows, and the referenced items.
 */
public interface PlanEditorResultDTO {

	String getPlan();

	void setPlan(String plan);

	String getPlanMode();

	void setPlanMode(String planMode);

	List<PlanEditorTabConfigurationDTO> getTabs();

	List<Object> getReferencedItems();
}
