/*
 * Serializes a work item attribute definition: its public and internal ids, attribute and
 * reference types, its serialized null value, and a value set for enumeration attributes or the
 * state attribute. The label is the fetched attribute's display name and no icon is supplied.
 * Attributes of any other kind leave the value set empty.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemAttributeDTO;
import com.ibm.team.apt.internal.service.rest.helper.SerializeHelper;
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

public class WorkItemAttributeSerializable 
extends AbstractItemUIItemSerializable<IAttributeHandle, WorkItemAttributeDTO> 
{

	public static final String PLAN_CONTEXT = "__plan_context"; //$NON-NLS-1$
	
	public WorkItemAttributeSerializable(IAttributeHandle attribute) {
		super(attribute);
	}
	
	@Override
	public WorkItemAttributeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WorkItemAttributeDTO result = super.serialize(cx);
		IAttribute attribute = (IAttribute) cx.fetchItem(fTarget);
		// The public id is the property identifier mapped from the attribute's identifier, while
		// the internal id keeps the raw identifier, so the DTO carries both names.
		result.setPublicId(WorkItemAttributes.getPropertyIdentifier(attribute.getIdentifier()).getStringIdentifier());
		result.setInternalId(attribute.getIdentifier());
		result.setAttributeType(SerializeHelper.getAttributeType(attribute));
		result.setReferenceType(SerializeHelper.getReferenceType(attribute));
		// The null value is computed by the attribute through the auditable service and serialized
		// along the same attributeValue path as real values, with no work item passed.
		result.setNullValue(
			cx.getSerializer().attributeValue(null, attribute, attribute.getNullValue(cx.getAuditableService(), new NullProgressMonitor()), 2));
		// Enumeration attributes get one serialized literal per enumeration literal, in the order
		// the resolved enumeration returns them.
		if (AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())) {
			IEnumeration<? extends ILiteral> enumeration = cx.getWorkItemService().resolveEnumeration(attribute, new NullProgressMonitor());
			List<String> valueSet = result.getValueSet();
			for (ILiteral literal : enumeration.getEnumerationLiterals()) {
				valueSet.add(cx.getSerializer().literal(attribute, literal, 2));
			}
		} else if (IWorkItem.STATE_PROPERTY.equals(attribute.getIdentifier())) {
			// For the state attribute, every state id of every workflow in the project area's
			// combined workflow infos is added. A state defined in several workflows is added once
			// per workflow, each time serialized with that workflow's info, since the list is not
			// deduplicated.
			ICombinedWorkflowInfos workflowInfos = cx.getWorkItemService().findCombinedWorkflowInfos(
				cx.getProjectArea(), null);
			for (IWorkflowInfo info : workflowInfos.getWorkflowInfos()) {
				for (Identifier<IState> stateId : info.getAllStateIds()) {
					result.getValueSet().add(cx.getSerializer().state(stateId, info, 2));
				}
			}
		}
		return result;
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		// The attribute is fetched again here, independently of serialize.
		IAttribute attribute = (IAttribute) cx.fetchItem(fTarget);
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
