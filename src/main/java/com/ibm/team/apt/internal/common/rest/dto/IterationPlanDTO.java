/*
 * A UI item for a plan. The project area, team area, iteration and plan type are strings, as are
 * the default plan mode, the ranking mode, the restricted scope and the dashboard URL. Flags
 * control whether all execution items are loaded, whether children are fetched on demand, whether
 * the plan is migrated, and whether the chart page is shown.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A plan with what the plan editor needs to open it.
 */
public interface IterationPlanDTO extends UIItemDTO {

	String getProjectArea();

	void setProjectArea(String projectArea);

	String getTeamArea();

	void setTeamArea(String teamArea);

	String getIteration();

	void setIteration(String iteration);

	String getPlanType();

	void setPlanType(String planType);

	boolean isAlwaysLoadAllExecutionItems();

	void setAlwaysLoadAllExecutionItems(boolean alwaysLoadAllExecutionItems);

	String getDefaultPlanMode();

	void setDefaultPlanMode(String defaultPlanMode);

	String getPlanDashboardUrl();

	void setPlanDashboardUrl(String planDashboardUrl);

	String getRestrictedScope();

	void setRestrictedScope(String restrictedScope);

	boolean isFetchChildrenOnDemand();

	void setFetchChildrenOnDemand(boolean fetchChildrenOnDemand);

	String getRankingMode();

	void setRankingMode(String rankingMode);

	boolean isMigrated();

	void setMigrated(boolean migrated);

	/**
	 * The team load is typed as IterationPlanProgressDTO, not as DTO_TeamLoad.
	 */
	IterationPlanProgressDTO getTeamLoad();

	void setTeamLoad(IterationPlanProgressDTO teamLoad);

	boolean isShowChartPage();

	void setShowChartPage(boolean showChartPage);
}
