// Stand-in for the work item component's factory of label providers of attribute values: states, resolutions, literals, types, items, dates, durations.
package com.ibm.team.workitem.service.internal;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import standin.ItemType;

public final class AttributeServerLabelProviderFactory {

	private AttributeServerLabelProviderFactory() {
	}

	/** The label provider of the values of the attribute (of a work item with the workflow). */
	public static IServerLabelProvider createLabelProvider(final IAttribute attribute, final IAuditableServer auditableServer, final IWorkflowInfo workflowInfo) {
		return new IServerLabelProvider() {

			public String getText(Object value) throws TeamRepositoryException {
				Object element = element(value);
				if (element == null) {
					return null;
				}
				if (element instanceof Identifier) {
					Identifier<?> identifier = (Identifier<?>) element;
					return "state".equals(attribute.getAttributeType()) ? workflowInfo.getStateName(Identifier.create(IState.class, identifier.getStringIdentifier())) //$NON-NLS-1$
							: workflowInfo.getResolutionName(Identifier.create(IResolution.class, identifier.getStringIdentifier()));
				}
				if (element instanceof ILiteral) {
					return ((ILiteral) element).getName();
				}
				if (element instanceof IWorkItemType) {
					return ((IWorkItemType) element).getDisplayName();
				}
				if (element instanceof IItem) {
					return itemText((IItem) element);
				}
				if (element instanceof Date) {
					return DateFormat.getDateInstance(DateFormat.MEDIUM).format((Date) element);
				}
				if ("duration".equals(attribute.getAttributeType()) && element instanceof Number) { //$NON-NLS-1$
					long minutes = ((Number) element).longValue() / 60000;
					return minutes < 0 ? null : minutes / 60 + " h" + (minutes % 60 == 0 ? "" : " " + minutes % 60 + " min"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				return String.valueOf(element);
			}

			public URL getImageUrl(Object value) throws TeamRepositoryException {
				Object element = element(value);
				if (element instanceof Identifier) {
					Identifier<?> identifier = (Identifier<?>) element;
					return "state".equals(attribute.getAttributeType()) ? workflowInfo.getStateIconName(Identifier.create(IState.class, identifier.getStringIdentifier())) //$NON-NLS-1$
							: workflowInfo.getResolutionIconName(Identifier.create(IResolution.class, identifier.getStringIdentifier()));
				}
				if (element instanceof ConfigurationItem) {
					return ((ConfigurationItem) element).getIconURL();
				}
				return element instanceof IWorkItemType ? ((IWorkItemType) element).getIconURL() : null;
			}

			/**
			 * What a value stands for: an item for a handle, a literal for an enumeration's
			 * identifier, a work item type for a type's id; a state or resolution identifier
			 * stays one.
			 */
			private Object element(Object value) throws TeamRepositoryException {
				IWorkItemServer workItemServer = (IWorkItemServer) auditableServer.getPeer(IWorkItemServer.class);
				if (value instanceof IAuditableHandle && !(value instanceof IItem)) {
					return auditableServer.resolveAuditable((IAuditableHandle) value, ItemProfile.createProfile(((IAuditableHandle) value).getItemType()), null);
				}
				if (value instanceof Identifier && !"state".equals(attribute.getAttributeType()) && !"resolution".equals(attribute.getAttributeType())) { //$NON-NLS-1$ //$NON-NLS-2$
					IEnumeration<? extends ILiteral> enumeration = workItemServer.resolveEnumeration(attribute, null);
					return enumeration == null ? value : enumeration.findEnumerationLiteral(Identifier.create(ILiteral.class, ((Identifier<?>) value).getStringIdentifier()));
				}
				if (value instanceof String && "type".equals(attribute.getAttributeType())) { //$NON-NLS-1$
					return workItemServer.findWorkItemType(attribute.getProjectArea(), (String) value, null);
				}
				return value;
			}
		};
	}

	/** The label of an item: that of a work item (its number and summary) or an iteration, else its name. */
	private static String itemText(IItem item) {
		if (item instanceof IWorkItem) {
			return ((IWorkItem) item).getLabel();
		}
		if (item instanceof IIteration) {
			return ((IIteration) item).getLabel();
		}
		Object name = ItemType.of(item).get("name"); //$NON-NLS-1$
		return name == null ? null : name.toString();
	}
}
