/*
 * Exposes the plan's links of one link type as an OSLC link collection, backing the inherited
 * collection behaviour with the parent plan's PlanReferences. Reads filter the plan's stored
 * outgoing links by this collection's endpoint link type. Writes queue additions and removals on
 * the PlanReferences owned by the parent PlanResource, so several collections of one plan stage
 * changes into one shared buffer. Nothing is persisted unless store is true; otherwise the caller
 * must save and touch the plan itself, as PlanResource.update does.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IConfigurationManagementProcessService;
import com.ibm.team.workitem.common.internal.oslc.mappings.LinkAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.resources.LinkCollectionResource;

import java.util.Collection;

/**
 * A link collection to support OSLC linking
 */
public class PlanLinkCollectionResource extends LinkCollectionResource<PlanResource> {
    
    public PlanLinkCollectionResource(ResourceContext context, PlanResource parent, LinkAttributeDescriptor attribute, 
    		IConfigurationManagementProcessService configProcessService) {
    	super(context, parent, attribute, configProcessService);
    }

	/**
	 * Resolves the item handle through the plan's location service.
	 * {@inheritDoc}
	 */
	@Override
	protected IItemHandle resolveHandleFromLocation(Location location) throws TeamRepositoryException {
		// Locations are resolved through the parent plan's location service.
		return getParent().getLocationService().resolveItemHandle(location);
	}	

	/**
	 * Only links already stored in the repository are seen here, because the query result is
	 * cached inside PlanReferences and pending additions or removals are not merged in.
	 */
	protected Collection<IReference> getReferences() throws TeamRepositoryException, BadRequestException {
        ILinkType linkType = getEndPoint().getLinkType();
        return getParent().getPlanReferences().getReferences(linkType);
    }
    
    /**
     * Additions are queued before removals, and null or empty collections are skipped. Each
     * removed reference must carry its link, or PlanReferences throws IllegalArgumentException.
     */
    protected void modifyReferences(Collection<IReference> created, Collection<IReference> removed, boolean store) throws TeamRepositoryException, BadRequestException {
    	PlanReferences planReferences = getParent().getPlanReferences();
        ILinkType linkType = getEndPoint().getLinkType();
        if (created != null && !created.isEmpty()) {
            for (IReference ref : created) {
                planReferences.addReference(linkType, ref);
            }
        }
        if (removed != null && !removed.isEmpty()) {
            for (IReference ref : removed) {
                planReferences.removeReference(linkType, ref);
            }
        }
        // Saving writes the queued links, and touchResource then saves the plan record so its ETag
        // changes.
        if (store) {
            planReferences.save();
            getParent().touchResource();
        }
    }

}
