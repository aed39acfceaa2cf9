/*
 * Declares the REST operations for creating an iteration and listing iteration types. Each takes
 * an IParameterWrapper argument class and returns a ResultDTO.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IPlanProcessRestService extends ITeamModelledRestService {

    
    final static class IterationArgs implements IParameterWrapper {

        public int flags;

        /**
         * The new iteration's data arrives as JSON text, not as typed fields.
         */
        public String jsonObject;
    }
    
    final static class IterationTypesArgs implements IParameterWrapper {

        public int flags;

        /**
         * The project area id is passed as a string.
         */
        public String projectAreaId;
    }
    
    public ResultDTO postCreateIteration(IterationArgs args) throws TeamRepositoryException;
    
    public ResultDTO getIterationTypes(IterationTypesArgs args) throws TeamRepositoryException;
}
