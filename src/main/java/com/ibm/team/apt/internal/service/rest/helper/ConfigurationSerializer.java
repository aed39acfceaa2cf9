/*
 * Converts plan configuration descriptors (parameters, colorizations, progress modes, plan types,
 * attributes, complexity attributes, plan checks and editor tabs) into REST DTOs made by
 * RestFactory, copying fields one by one. The generic convert(element, dto) fills the fields that
 * configuration elements share. The attribute and plan check converters call it first and then add
 * their own fields. Nested parameters and problem definitions are converted through the
 * single-item overloads.
 */
package com.ibm.team.apt.internal.service.rest.helper;

import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.IPlanEditorTabContribution;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.IProblemDescription;
import com.ibm.team.apt.internal.common.rest.dto.ColorizeDTO;
import com.ibm.team.apt.internal.common.rest.dto.ComplexityAttributeDTO;
import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.ParameterDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanAttributeDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanCheckDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanEditorTabConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.ProblemDescriptionDTO;
import com.ibm.team.apt.internal.common.rest.dto.ProblemSeverity;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;

public class ConfigurationSerializer
{

    // parameter
    public static ParameterDTO convert(IParameter parameter)
    {
        ParameterDTO result= RestFactory.eINSTANCE.createParameterDTO();
        result.setKey(parameter.getKey());
        result.setValue(parameter.getValue());
        return result;
    }

    // plan colorize
    public static ColorizeDTO convert(IColorizeDescription color)
    {
        ColorizeDTO result= RestFactory.eINSTANCE.createColorizeDTO();
        result.setEnabled(color.isEnabled());
        result.setLabel(color.getLabel());
        result.setPriority(color.getPriority());
        result.setExpression(color.getExpression());
        result.setColor(color.getValue());
        return result;
    }

    // progress mode
    public static ConfigurationDTO convert(ProgressMode barMode)
    {
        ConfigurationDTO result= RestFactory.eINSTANCE.createConfigurationDTO();
        result.setName(barMode.getLabel());
        // The enum constant name serves as the id and its label as the display name.
        result.setId(barMode.name());
        return result;
    }

    // configuration
    public static ConfigurationDTO convert(IPlanConfigurationElement desc)
    {
        return convert(desc, RestFactory.eINSTANCE.createConfigurationDTO());
    }

    public static PlanAttributeDTO convert(IAttributeDefinitionDescriptor attribute)
    {
        PlanAttributeDTO result= convert(attribute, RestFactory.eINSTANCE.createPlanAttributeDTO());
        // The attribute type is sent as its enum constant name.
        result.setAttributeType(attribute.getType().name());
        result.setReadOnly(attribute.isReadOnly());
        result.setQueryId(attribute.getQueryId());
        return result;
    }

    /**
     * Fills the caller's DTO and returns that same instance, so subclass DTOs keep their type;
     * parameters are appended to the DTO's list, and a null parameter array leaves the list
     * untouched.
     */
    public static <T extends ConfigurationDTO> T convert(IPlanConfigurationElement desc, T dto)
    {
        dto.setId(desc.getId());
        dto.setName(desc.getDisplayName());
        dto.setDescription(desc.getDescription());
        dto.setImplementation(desc.getImplementationName());
        if (desc.getParameters() != null)
        {
            for (IParameter parameter : desc.getParameters())
            {
                dto.getParameters().add(convert(parameter));
            }
        }
        return dto;
    }

    // plan type
    public static ConfigurationDTO convert(IPlanType type)
    {
        // Plan types carry only id, name and description, without implementation or parameters.
        ConfigurationDTO result= RestFactory.eINSTANCE.createConfigurationDTO();
        result.setId(type.getId());
        result.setName(type.getDisplayName());
        result.setDescription(type.getDescription());
        return result;
    }

    // complexity attribute
    public static ComplexityAttributeDTO convert(IComplexityAttribute complexityAttribute)
    {
        ComplexityAttributeDTO result= RestFactory.eINSTANCE.createComplexityAttributeDTO();
        result.setAttributeId(complexityAttribute.getAttributeId());
        result.setLabel(complexityAttribute.getDisplayName());
        // The short display name is sent as the unit.
        result.setUnit(complexityAttribute.getShortDisplayName());
        return result;
    }

    //plan check
    public static PlanCheckDTO convert(IPlanCheckDescription desc)
    {
        PlanCheckDTO result= convert(desc, RestFactory.eINSTANCE.createPlanCheckDTO());
        // A null array adds no problem definitions.
        IProblemDescription[] problemDefinitions= desc.getProblemDefinitions();
        if (problemDefinitions != null)
        {
            for (IProblemDescription problemDescription : problemDefinitions)
            {
                result.getProblemDefinitions().add(convert(problemDescription));
            }
        }
        return result;
    }

    public static ProblemDescriptionDTO convert(IProblemDescription problemDescription)
    {
        ProblemDescriptionDTO result= RestFactory.eINSTANCE.createProblemDescriptionDTO();
        result.setId(problemDescription.getId());
        result.setShortName(problemDescription.getShortName());
        // Severity is mapped across by enum constant name.
        result.setSeverity(ProblemSeverity.get(problemDescription.getSeverity().name()));
        return result;
    }

    // plan editor tabs
    public static PlanEditorTabConfigurationDTO convert(IPlanEditorTabContribution contribution)
    {
        // Copies the same shared fields the generic converter sets, then adds the priority.
        PlanEditorTabConfigurationDTO result= RestFactory.eINSTANCE.createPlanEditorTabConfigurationDTO();
        result.setId(contribution.getId());
        result.setName(contribution.getDisplayName());
        result.setDescription(contribution.getDescription());
        result.setImplementation(contribution.getImplementationName());
        if (contribution.getParameters() != null)
        {
            for (IParameter parameter : contribution.getParameters())
            {
                result.getParameters().add(convert(parameter));
            }
        }
        try
        {
            // The priority is text: "10" gives 10, while null or non-numeric text gives -1,
            // because parseInt throws NumberFormatException for both.
            result.setPriority(Integer.parseInt(contribution.getPriority()));
        }
        catch (NumberFormatException e)
        {
            result.setPriority(-1);
        }
        return result;
    }

}
