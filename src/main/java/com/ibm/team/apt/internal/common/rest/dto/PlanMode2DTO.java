/*
 * Bundles a plan mode's settings as a UI item: view and sort modes are ConfigurationDTO values,
 * group and bar modes are plain strings, and filters, columns, colors and checks are lists.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A plan mode: view, group and sort modes, filters, columns, colors and checks.
 */
public interface PlanMode2DTO extends UIItemDTO {

	String getId();

	void setId(String id);

	ConfigurationDTO getViewMode();

	void setViewMode(ConfigurationDTO viewMode);

	String getGroupMode();

	void setGroupMode(String groupMode);

	ConfigurationDTO getSortMode();

	void setSortMode(ConfigurationDTO sortMode);

	String getBarMode();

	void setBarMode(String barMode);

	/**
	 * The four list properties declare getters but no setters.
	 */
	List<ConfigurationDTO> getFilters();

	List<ColumnDescriptorDTO> getColumns();

	List<ColorizeDTO> getColors();

	List<String> getChecks();
}
