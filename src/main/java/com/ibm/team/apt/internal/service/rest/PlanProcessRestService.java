/*
 * Creates iterations and lists iteration types through REST calls on the process model.
 * postCreateIteration reads a JSON object that describes the new iteration, links it under a
 * parent fetched from the repository, and saves child and parent in one call to the process
 * service. getIterationTypes fetches a project area and its iteration types through a session item
 * store. It then serializes the types that are not archived, together with the items they
 * reference.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.apt.internal.service.rest.serialize.items.IterationTypeSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.ProjectAreaSerializable;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;

public class PlanProcessRestService extends AbstractService implements
        IPlanProcessRestService {

    /**
     * The id of the NONE iteration type option
     */
    private static final String ITERATION_TYPE_NONE = "com.ibm.team.apt.web.ui.internal.iteration.type.none"; //$NON-NLS-1$
    
    /**
     * Get a date from the JSON iteration, or null if it is absent
     * @param jsonIteration
     * @param dateString
     * @return the timestamp or null
     */
    private Timestamp getDate(JSONObject jsonIteration, String dateString)
    {
	    // The stored value is taken as epoch milliseconds, the unit the Timestamp constructor
	    // expects.
	    Long dateTime = (Long)jsonIteration.get(dateString);
	    Timestamp ts = null;
	    if (dateTime != null)
	    	ts = new Timestamp(dateTime);
	    
	    return ts;
    }
    
 
	/* (non-Javadoc)
	 * @see com.ibm.team.apt.internal.service.rest.IPlanProcessRestService#postCreateIteration(com.ibm.team.apt.internal.service.rest.IPlanProcessRestService.IterationArgs)
	 */
	public ResultDTO postCreateIteration(
			com.ibm.team.apt.internal.service.rest.IPlanProcessRestService.IterationArgs params)
			throws TeamRepositoryException {

	    ResultDTO result= ProxyFactory.createResultDTO(params.flags);
	    // Without a JSON body nothing is created, and an empty finished result is returned.
	    if (params.jsonObject != null) {
	        JSONObject jsonIteration = new JSONObject();
            try {
                jsonIteration = JSONObject.parse(new StringReader(params.jsonObject));
            } catch (IOException e) {
                // A parse failure is reported with a client message that names the parameter.
                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("PlanProcessRestService.UnreadableParameter"), "params.jsonObject"), e); //$NON-NLS-1$ //$NON-NLS-2$
            }
	        IIteration iteration = (IIteration) IIteration.ITEM_TYPE.createItem();
	        iteration.setId((String)jsonIteration.get("id")); //$NON-NLS-1$
	        iteration.setName((String)jsonIteration.get("name")); //$NON-NLS-1$
	        iteration.setStartDate(getDate(jsonIteration, "startDateTime")); //$NON-NLS-1$
	        iteration.setEndDate(getDate(jsonIteration, "endDateTime")); //$NON-NLS-1$

	        iteration.setHasDeliverable((Boolean)jsonIteration.get("hasDeliverable")); //$NON-NLS-1$
	      
	        String iterationTypeItemId =(String)jsonIteration.get("iterationTypeItemId");	//$NON-NLS-1$
			// The NONE option and an empty id both leave the iteration without a type; any other
			// value has to parse as a UUID.
			if (iterationTypeItemId.equals(ITERATION_TYPE_NONE) || iterationTypeItemId.equals("")) //$NON-NLS-1$
			{
				iteration.setIterationType(null);
			}else
			{
		        IIterationTypeHandle iterationTypeHandle = (IIterationTypeHandle) IIterationType.ITEM_TYPE.createItemHandle(UUID.valueOf(iterationTypeItemId), null);	
		        iteration.setIterationType(iterationTypeHandle);
			}
	        
		    
	        String parentIterationItemId =(String)jsonIteration.get("parentIterationId");	    //$NON-NLS-1$
	        //Query persisted copy here 
			IIterationHandle parentIterationHandle = (IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf(parentIterationItemId), null);
	        IRepositoryItemService repoItemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
	        IIteration parentIteration  = (IIteration)repoItemService.fetchItem(parentIterationHandle, IRepositoryItemService.COMPLETE);

        	// The new iteration points at the fetched parent and inherits its development line
        	// before the parent is turned into a working copy.
        	iteration.setParent(parentIteration);
        	IDevelopmentLineHandle developmentLine = parentIteration.getDevelopmentLine();
            iteration.setDevelopmentLine(developmentLine);
            // The child is added to a working copy of the parent, so that the parent's change can
            // be saved.
            parentIteration = (IIteration)parentIteration.getWorkingCopy();
            parentIteration.addChild(iteration);
                 
	        
	        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
	        try {
	        	// Saving the new iteration and the changed parent in one call keeps the parent's
	        	// child list and the child's parent link in step; the returned client items are
	        	// not used.
	        	processService.saveProcessItems(new IProcessItem[] { iteration, parentIteration }).getClientItems();
	        } catch(StaleDataException e) {
	            throw new StaleDataException(Messages.getClientString("PlanProcessRestService.StaleDataSavingProjectArea")); //$NON-NLS-1$
	        }

	    }
        return ProxyFactory.finish(result);

	}	
	

    /* (non-Javadoc)
     * @see com.ibm.team.apt.internal.service.rest.IPlanProcessRestService#getIterationTypes(com.ibm.team.apt.internal.service.rest.IPlanProcessRestService.IterationTypesArgs)
     */
    public ResultDTO getIterationTypes(IterationTypesArgs params) throws TeamRepositoryException {
		ResultDTO result= ProxyFactory.createResultDTO(params.flags);
		IProjectAreaHandle projectAreaHandle = RestUtils.getProjectArea(params.projectAreaId);
		
		IPlanningItemStore itemStore = getIterationPlanService().createSessionItemStore();
		WebUISerializer serializer = new WebUISerializer(this, itemStore);
	    projectAreaHandle = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.projectAreaId), null);
		// Fetched through the session store with the project area serializer's profile.
		IProjectArea projectArea= (IProjectArea) itemStore.fetchItem(projectAreaHandle, ProjectAreaSerializable.PROFILE, null);
		
		IIterationTypeHandle[] iterationTypeHandles = projectArea.getIterationTypes();
		for (IIterationTypeHandle iterationTypeHandle : iterationTypeHandles) {
			IIterationType iterationType = (IIterationType) itemStore.fetchItem(iterationTypeHandle, IterationTypeSerializable.PROFILE, null);
			// Archived iteration types are left out of the result.
			if (!iterationType.isArchived()) {
	            // Each type is serialized at depth 2; the items it references are gathered once,
	            // after the loop, into the referenced items.
	            result.getItems().add(serializer.iterationType(iterationType, 2));
			}
        }
        result.getReferencedItems().addAll(serializer.buildDTOs());
        return ProxyFactory.finish(result);
    }
    
    /**
     * Protected, so subclasses can supply a different planning service.
     */
    protected IIterationPlanService getIterationPlanService() {
        return (IIterationPlanService) getService(IIterationPlanService.class);
    }

}
