/*
 * Serializes a work item attribute into a DTO with its public and internal ids, attribute and
 * reference types, and serialized null value. For enumeration and state attributes it also adds
 * the set of allowed values. The attribute is fetched from the context with the PROFILE
 * properties, while the label is fetched using only the display name property. Allowed values come
 * either from the resolved enumeration's literals or from every state of every workflow in the
 * attribute's project area; for other attributes, nothing is added to the value set here.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemAttributeDTO;
import com.ibm.team.apt.internal.service.rest.helper.SerializeHelper;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

public class WorkItemAttributeSerializable extends AbstractItemUIItemSerializable<IAttributeHandle, WorkItemAttributeDTO> {

	/**
	 * Properties fetched by serialize and reported by getProperties; getLabel fetches the display
	 * name separately because it is not listed here.
	 */
	public static final String[] PROFILE= {
		IAttribute.ITEM_ID_PROPERTY,
		IAttribute.IDENTIFIER_PROPERTY,
		IAttribute.TYPE_PROPERTY,
		IAttribute.PROJECT_AREA_PROPERTY,
		IAttribute.BUILT_IN_PROPERTY
	};
	
	public WorkItemAttributeSerializable(IAttribute attribute) {
		super(attribute);
	}

	@Override
	public WorkItemAttributeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WorkItemAttributeDTO result= super.serialize(cx);
		
		IAttribute attribute= (IAttribute) cx.fetchItem(fTarget, PROFILE);
		// The public id is the property identifier mapped from the internal attribute identifier;
		// both ids are sent.
		result.setPublicId(WorkItemAttributes.getPropertyIdentifier(attribute.getIdentifier()).getStringIdentifier());
		result.setInternalId(attribute.getIdentifier());
		result.setAttributeType(SerializeHelper.getAttributeType(attribute));
		result.setReferenceType(SerializeHelper.getReferenceType(attribute));
		
		// The null value is resolved through the auditable service and then serialized with the
		// attribute like any other attribute value.
		Object nullValue= attribute.getNullValue(cx.getAuditableService(), new NullProgressMonitor());
		result.setNullValue(cx.getSerializer().attributeValue(null, attribute, nullValue, 1));
		
		// Only one branch runs: enumeration attributes list their literals, and the state
		// attribute lists workflow states.
		if (AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())) {
			IEnumeration<? extends ILiteral> enumeration= cx.getWorkItemService().resolveEnumeration(attribute, new NullProgressMonitor());

			List valueSet= result.getValueSet();
			// Each literal is serialized with both the attribute and the enumeration and becomes
			// one value set entry.
			for (ILiteral literal : enumeration.getEnumerationLiterals(false)) {
				valueSet.add(cx.getSerializer().literal(attribute, literal, enumeration, 2));
			}
		} else if (IWorkItem.STATE_PROPERTY.equals(attribute.getIdentifier())) {
			// The combined infos cover the project area's workflows. A state id that appears in
			// several workflows is added once per workflow, because nothing here removes
			// duplicates.
			ICombinedWorkflowInfos workflowInfos= cx.getWorkItemService().findCombinedWorkflowInfos(attribute.getProjectArea(), null);
			
			for (IWorkflowInfo info : workflowInfos.getWorkflowInfos()) {
				for (Identifier<IState> stateId : info.getAllStateIds()) {
					result.getValueSet().add(cx.getSerializer().state(stateId, info, attribute.getProjectArea(), 2));
				}
			}
		}
		
		return result;
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		// Fetches only the display name, separately from the PROFILE fetch.
		IAttribute attribute= (IAttribute) cx.fetchItem(fTarget, new String[] { IAttribute.DISPLAY_NAME_PROPERTY });
		return attribute.getDisplayName();
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return null;
	}

	@Override
	protected WorkItemAttributeDTO createDTO() {
		return RestFactory.eINSTANCE.createWorkItemAttributeDTO();
	}
	
}
