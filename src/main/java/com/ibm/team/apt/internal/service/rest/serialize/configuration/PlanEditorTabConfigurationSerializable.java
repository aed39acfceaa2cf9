/*
 * Serializes a plan editor tab contribution into a PlanEditorTabConfigurationDTO. It inherits the
 * common configuration fields and adds a numeric priority parsed from the contribution's string
 * priority.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.plantype.IPlanEditorTabContribution;
import com.ibm.team.apt.internal.common.rest.dto.PlanEditorTabConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class PlanEditorTabConfigurationSerializable extends
		ConfigurationSerializable<IPlanEditorTabContribution, PlanEditorTabConfigurationDTO> {

	public PlanEditorTabConfigurationSerializable(IPlanEditorTabContribution target, WebUISerializationContext cx,
			IProjectAreaHandle projectArea) throws TeamRepositoryException {
		super(target, cx, projectArea);
	}

	@Override
	public ItemType getItemType() {
		return ItemType.PlanEditorTabContribution;
	}

	@Override
	public PlanEditorTabConfigurationDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		PlanEditorTabConfigurationDTO result = super.serialize(cx);
		try {
			// Example: "10" becomes 10. "high", an empty string, null, or an out-of-int-range
			// value such as "3000000000" all throw NumberFormatException and become -1.
			result.setPriority(Integer.parseInt(fTarget.getPriority()));
		} catch (NumberFormatException e) {
			result.setPriority(-1);
		}
		return result;
	}

	@Override
	protected PlanEditorTabConfigurationDTO createDTO() {
		return RestFactory.eINSTANCE.createPlanEditorTabConfigurationDTO();
	}

}
