/*
 * A UI item for a single configuration element: its id, name, description and implementation as
 * strings, a deprecated flag, and a raw parameter list that has a getter only.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A configuration element of the planning configuration.
 */
public interface ConfigurationDTO extends UIItemDTO {

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	String getImplementation();

	void setImplementation(String implementation);

	boolean isDeprecated();

	void setDeprecated(boolean deprecated);

	List getParameters();
}
