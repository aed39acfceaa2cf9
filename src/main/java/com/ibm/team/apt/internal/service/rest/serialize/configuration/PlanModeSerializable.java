/*
 * Turns a plan mode description into a PlanMode2DTO. The base serialize handles id and label, then
 * the static serializePlanMode fills in the view, group and sort modes, the bar mode, filters,
 * columns, colorize rules and plan checks. serializePlanMode reads the project area and context
 * from the serializable passed to it, not from static state, so each call depends only on its
 * arguments. Nested configurations go through new PlanConfigurationSerializable instances or
 * through the context's shared serializer.
 */
package com.ibm.team.apt.internal.service.rest.serialize.configuration;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.common.plantype.IColumnDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rest.dto.ColorizeDTO;
import com.ibm.team.apt.internal.common.rest.dto.ColumnDescriptorDTO;
import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.ParameterDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanMode2DTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class PlanModeSerializable extends AbstractProjectAreaUIItemSerializable<IPlanModeDescription, PlanMode2DTO> {

    public PlanModeSerializable(IPlanModeDescription target, WebUISerializationContext cx, IProjectAreaHandle projectArea)
            throws TeamRepositoryException {
        super(target, cx, projectArea);
    }

    @Override
    public String getProjectAreaLocalId() {
        return fTarget.getId();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.PlanModeDesc;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getDisplayName();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

    @Override
    public PlanMode2DTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        PlanMode2DTO result = super.serialize(cx);
        // Passing this makes the nested parts use the same context and project area as the base
        // result.
        serializePlanMode(this, result, fTarget);
        return result;
    }

    /**
     * Fills result in place and appends to its lists. Filters, columns, colors and checks keep the
     * description's order, except for an added summary column, which is inserted at the front
     * after all the mode's own columns are in.
     */
    public static void serializePlanMode(AbstractProjectAreaUIItemSerializable<?, ?> serializable, PlanMode2DTO result, IPlanModeDescription target)
            throws TeamRepositoryException {
        IProjectAreaHandle projectArea = serializable.getProjectArea();
        WebUISerializationContext cx = serializable.getContext();
        WebUISerializer serializer = cx.getSerializer();
        result.setId(target.getId());
        // View and sort modes go through PlanConfigurationSerializable, whose constructor throws
        // IllegalArgumentException for an element with no item type. The group mode goes through
        // the shared serializer instead.
        result.setViewMode(new PlanConfigurationSerializable(target.getViewMode(), cx, projectArea).serialize(cx));
        result.setGroupMode(serializer.configuration(target.getGroupMode(), projectArea, 2));
        result.setSortMode(new PlanConfigurationSerializable(target.getSortMode(), cx, projectArea).serialize(cx));
        // The bar mode is sent as the progress mode enum constant's name.
        result.setBarMode(target.getProgressMode().name());
        // Adds one ConfigurationDTO per filter, each with its item type derived from the filter
        // itself.
        for (IFilterDescription filterDesc : target.getFilters()) {
            ConfigurationDTO dto = new PlanConfigurationSerializable(filterDesc, cx, projectArea).serialize(cx);
            result.getFilters().add(dto);
        }
        boolean hasSummaryColumn = false;
        // The planning service and the project area's process store are needed only to look up the
        // summary attribute descriptor by its fixed id.
        IPlanningCommon planningService = serializable.getContext().getService(IIterationPlanService.class);
        IPlanningItemStore.IPlanningProcessStore process = serializable.getContext().getItemStore().getProcessStore(projectArea, null);
        IAttributeDefinitionDescriptor summaryAttribute = (IAttributeDefinitionDescriptor) planningService.findConfigurationElement2(
        		IAttributeDefinitionDescriptor.class,
        		"com.ibm.team.apt.attribute.summary", //$NON-NLS-1$
        		process, null);
		for (IColumnDescriptor columnDesc : target.getColumns()) {
            ColumnDescriptorDTO columnDTO = RestFactory.eINSTANCE.createColumnDescriptorDTO();
            columnDTO.setWidth(columnDesc.getWidth());
            columnDTO.setAttribute(serializable.getContext().getSerializer().configuration(
                    columnDesc.getAttribute(), serializable.getProjectArea(), 1));
            for (IParameter param : columnDesc.getParameter()) {
                ParameterDTO dto = RestFactory.eINSTANCE.createParameterDTO();
                dto.setKey(param.getKey());
                dto.setValue(param.getValue());
                columnDTO.getParameters().add(dto);
            }
            result.getColumns().add(columnDTO);
            // Matching is by equals against the descriptor that was looked up. The loop keeps
            // going after a match, so every column is still serialized.
            if (columnDesc.getAttribute().equals(summaryAttribute)) {
            	hasSummaryColumn = true;
            }
        }
		
		// the summary column is always shown, as the first column if the mode does not contain it
		if (!hasSummaryColumn) {
			// The added summary column gets no width and no parameters.
			ColumnDescriptorDTO columnDTO = RestFactory.eINSTANCE.createColumnDescriptorDTO();
			columnDTO.setAttribute(serializable.getContext().getSerializer().configuration(
					summaryAttribute, serializable.getProjectArea(), 1));
			// Example: mode columns [Owner, Priority] become [Summary, Owner, Priority]. A mode
			// that already lists Summary, in any position, keeps its order unchanged.
			result.getColumns().add(0, columnDTO);
		}

        // Each colorize rule is copied field by field: color value, enabled flag, expression,
        // label and priority.
        for (IColorizeDescription colorDesc : target.getColors()) {
            ColorizeDTO colorizeDTO = RestFactory.eINSTANCE.createColorizeDTO();
            colorizeDTO.setColor(colorDesc.getValue());
            colorizeDTO.setEnabled(colorDesc.isEnabled());
            colorizeDTO.setExpression(colorDesc.getExpression());
            colorizeDTO.setLabel(colorDesc.getLabel());
            colorizeDTO.setPriority(colorDesc.getPriority());
            result.getColors().add(colorizeDTO);
        }
        // Plan checks are serialized through the shared serializer with the same depth argument as
        // the column attributes.
        for (IAttributeDefinitionDescriptor attrDesc : target.getPlanChecks()) {
            result.getChecks().add(serializer.configuration(attrDesc, projectArea, 1));
        }
    }

    @Override
    protected PlanMode2DTO createDTO() {
        return RestFactory.eINSTANCE.createPlanMode2DTO();
    }

}
