/*
 * Declares the REST operations for fetching links and for resolving the configuration URI used by
 * the inline plan editor in the link dialog. Each request is passed as an IParameterWrapper class
 * whose public fields carry the request parameters.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface ILinkRestService extends ITeamModelledRestService {
    
    /**
     * These are distinct single bits, so both can be set in one flags value as 0x0003.
     */
    public final static int SOURCE = 0x0001;
    public final static int TARGET = 0x0002;

    static final class GetLinksParameter implements IParameterWrapper {

        public int flags;
        
        public String[] t;
        
        public int m;
        
        public String[] h;
        
        public String[] u;
        
        public String _t;
    }

    
    ResultDTO postGetLinks(GetLinksParameter sourceItemHandle) throws TeamRepositoryException;
    
    
    static final class GetPLEConfigurationParams implements IParameterWrapper {

        public String itemHandle;
        
        public String linkTypeId;
        
        public String _t;
    }

    String getConfigurationUriForLinkDialogInlinePlanEditor(GetPLEConfigurationParams params)  throws TeamRepositoryException;

}
