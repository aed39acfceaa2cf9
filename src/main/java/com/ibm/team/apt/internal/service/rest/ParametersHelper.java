/*
 * Copies key/value parameters from a view mode DTO onto a view mode description.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.ParameterDTO;
import com.ibm.team.repository.common.json.JSONObject;

import java.util.Iterator;

public class ParametersHelper {

	public static void copyParametersIfNotAbsent(ConfigurationDTO viewModeDto, IViewModeDescription viewMode){
		// With a null or empty parameter list, the view mode keeps its existing parameters
		// untouched.
		if (viewModeDto.getParameters() != null && !viewModeDto.getParameters().isEmpty()){
			
			IParameter.Factory factory = IParameter.FACTORY;
			IParameter[] parameters = new IParameter[0];
			for (Iterator<JSONObject> paramsIter = viewModeDto.getParameters().iterator(); paramsIter.hasNext();){
				JSONObject paramObj = paramsIter.next();
				ParameterDTO param = ProxyFactory.createPutItemsParamWrapper(ParameterDTO.class, paramObj);
				// Each JSON entry is wrapped as a ParameterDTO and folded in through
				// appendOrOverwrite, whose returned array is kept for the next round.
				parameters = factory.appendOrOverwrite(parameters, factory.create(param.getKey(), param.getValue()));
			}
			// The built array replaces the view mode's parameters as a whole.
			viewMode.setParameters(parameters);
		}
	}
}
