/*
 * Serves REST requests for links between plan items, work items and URIs, and resolves the
 * configuration URI that a plan or work item link needs. Both public methods first pass the
 * request token to the web service guard. postGetLinks then builds a session item store and a
 * WebUISerializer, whose context carries plan resolvers and configuration state. It turns handles
 * and URIs into link references, queries the link service in chunks and serializes every link it
 * finds. getConfigurationUri walks from plan record to iteration, deliverable and configuration
 * link, and both public methods use it for plan records.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.internal.common.service.IWebServiceGuardService;
import com.ibm.team.workitem.api.common.PLEConstants;
import com.ibm.team.workitem.common.internal.IWorkItemConfiguration;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LinkRestService extends AbstractService implements
        ILinkRestService {

	private static final Log fgLogger = LogFactory.getLog(LinkRestService.class);

	
	/* (non-Javadoc)
     * @see com.ibm.team.apt.internal.service.rest.ILinkRestService#postGetLinks(com.ibm.team.apt.internal.service.rest.ILinkRestService.GetLinksParameter)
     */
    public ResultDTO postGetLinks(ILinkRestService.GetLinksParameter params) throws TeamRepositoryException {
    	// Returns null unless the flags ask for call tracing; PerfMeter.appendResults at the end
    	// accepts null, so no check is needed here.
    	PerfMeter perf= PerfMeter.create(params.flags, fgLogger, "postGetLinks");

        IWebServiceGuardService guardService= (IWebServiceGuardService) getService(IWebServiceGuardService.class);
        // Rejects the call before any item store is created or any link query runs.
        guardService.validateCall(ILinkRestService.class, params._t);
    	
		IPlanningItemStore itemStore= getIterationPlanService().createSessionItemStore();
        ResultDTO result = ProxyFactory.createResultDTO(params.flags);
        // With no item handles nothing is queried, so even URIs in params.u are ignored and an
        // empty finished result is returned.
        if (params.h.length > 0) {
			WebUISerializer serializer = new WebUISerializer(this, itemStore);

			// For the case there's both work item and plan record link,
			// need to find out whether there is plan record being link.
			// if there is, the configuration uri should be provided. 
			ILinkServiceLibrary service= (ILinkServiceLibrary) ((ILinkService) getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
            IReferenceFactory factory = IReferenceFactory.INSTANCE;
            String[] linkTypeIds = params.t;
            // Sized for all handles plus all URIs; this is the full list of references still to be
            // queried.
            List<IReference> references= new ArrayList<IReference>(params.h.length + params.u.length);
            for (int i=0;i<params.h.length;i++) {
                IUIItemHandle<IUIItem> handle= UIItemHandle.fromHandle(params.h[i]);
                // A plan record switches the serializer context to configuration-aware linking
                // when its project area has OSLC link type mappings; if several plan records
                // qualify, the URI of the last one stays in the context.
                if (handle.getType() == ItemType.PlanRecord) {
                	IIterationPlanRecordHandle planHandle = (IIterationPlanRecordHandle)RestUtils.createItemHandle(IIterationPlanRecord.ITEM_TYPE, handle.getItemId());
        			AbstractPlanResolveHelper resolveHelper = serializer.getContext()
        					.getPlanResolver(planHandle);

                	IWorkItemConfiguration configManager= serializer.getContext().getWorkItemService().getWorkItemConfiguration();
                	if (configManager.hasOSLCLinkTypeMappings(resolveHelper.getProjectArea())) {
                		serializer.getContext().setHasConfigLinkBindings(true);
                		serializer.getContext().setConfigurationUri(getConfigurationUri(resolveHelper));
                	}
                }
                // Every handle, plan record or not, becomes an item reference.
                IItemReference reference= factory.createReferenceToItem(RestUtils.createItemHandle(handle));
                references.add(reference);
            }
            for (int i=0;i<params.u.length;i++) {
                IURIReference reference= factory.createReferenceFromURI(URI.create(params.u[i]));
                references.add(reference);
            }
            // Bit 0 of params.m queries the references as link sources and bit 1 as link targets;
            // m=3 asks for both ends, m=1 for sources only.
            boolean source= (params.m & 1) != 0; 
            boolean target= (params.m & 2) != 0;
            do {
                // Takes up to CHUNK_SIZE references from the front; with 5000 references the loop
                // queries 2048, then 2048, then 904.
                int len= Math.min(references.size(), CHUNK_SIZE);
                List<IReference> chunk= references.subList(0, len);
                ILinkQueryPage page = service.findLinks(linkTypeIds, false, source ? chunk.toArray(EMPTY) : null, null, true, target ? chunk.toArray(EMPTY) : null, null, true);
                // Clearing the subList view removes the queried references from the backing list,
                // which moves the loop forward and lets it end.
                chunk.clear();
                Iterator<ILink> iter = page.getAllLinksFromHereOn().iterator();
                while (iter.hasNext()) {
                    // Each link found is serialized at depth 2 and added to the result items.
                    result.getItems().add(serializer.link(iter.next(), 2));
                }
                // The do-while runs at least once, which holds up because a non-empty params.h
                // guarantees at least one reference.
                if (references.isEmpty())
                    break;
            } while(true);
            
            // Items that the serialized links refer to are collected once, after all chunks, into
            // the referenced items.
            result.getReferencedItems().addAll(serializer.buildDTOs());
        }
		ResultDTO finish = ProxyFactory.finish(result);
		PerfMeter.appendResults(perf, finish);
		return finish;
    }

	/**
	 * Follows plan record to iteration, then to the deliverable for that iteration, then to its
	 * configuration management link, and returns that link's target URI as a string; a missing
	 * step, or a target that is not a URI reference, yields null.
	 */
	private String getConfigurationUri(AbstractPlanResolveHelper resolveHelper)
			throws TeamRepositoryException {
		IIterationHandle iteration = resolveHelper.getPlanRecord()
				.getIteration();
		if (iteration == null)
			return null;
		IWorkItemServer workitemServer = (IWorkItemServer) getService(IWorkItemServer.class);
		IDeliverable deliverable = IterationsHelper
				.resolveDeliverableFromIteration(
						resolveHelper.getProjectArea(), iteration,
						workitemServer, null);
		if (deliverable == null)
			return null;

		ILink configurationLink = workitemServer
				.getConfigurationManagementLinkForRelease((IDeliverableHandle) deliverable);

		if (configurationLink == null)
			return null;

		String configurationUri = configurationLink.getTargetRef()
				.isURIReference() ? ((IURIReference) configurationLink
				.getTargetRef()).getURI().toString() : null;
		return configurationUri;
	}
	
    /**
     * Chooses how to resolve by link type id: work item link types go to the work item server,
     * plan link types to the plan record's configuration, and any other id returns null.
     */
    public String getConfigurationUriForLinkDialogInlinePlanEditor(GetPLEConfigurationParams params) throws TeamRepositoryException {

    	if (fgLogger.isDebugEnabled())
            fgLogger.debug("LinkRestService#getConfigurationUriForLinkDialogInlinePlanEditor(GetPLEConfigurationParams): " + params.linkTypeId + " / " + params.itemHandle);

        IWebServiceGuardService guardService= (IWebServiceGuardService) getService(IWebServiceGuardService.class);
        guardService.validateCall(ILinkRestService.class, params._t);

    	String configurationUri  = null;
    	// The work item list is checked first, so an id listed in both constant arrays is treated
    	// as a work item link.
    	if (Arrays.asList(PLEConstants.PLE_WORKITEM_LINK_TYPES).contains(params.linkTypeId)) {
    		// this is a work item link 
    		if (fgLogger.isDebugEnabled())
                fgLogger.debug("Resolving configuration for work item linking");
    		IWorkItemServer wiServer = (IWorkItemServer) getService(IWorkItemServer.class);
    		// Resolves the URI directly from the item handle and the link type.
    		configurationUri = wiServer.getConfigurationManagementUriByLinkType(null, params.itemHandle, params.linkTypeId);
    	}
    	else if (Arrays.asList(com.ibm.team.apt.api.common.PLEConstants.PLE_PLAN_LINK_TYPES).contains(params.linkTypeId)) {
    		// this is a plan link
    		if (fgLogger.isDebugEnabled())
                fgLogger.debug("Resolving configuration for plan linking");
    		IPlanningItemStore itemStore= getIterationPlanService().createSessionItemStore();
			WebUISerializer serializer = new WebUISerializer(this, itemStore);

    		IUIItemHandle<IUIItem> handle= UIItemHandle.fromHandle(params.itemHandle);
             // The UI handle's item id is reused as a plan record handle, so itemHandle has to
             // name a plan record on this path.
             IIterationPlanRecordHandle planHandle = (IIterationPlanRecordHandle)RestUtils.createItemHandle(IIterationPlanRecord.ITEM_TYPE, handle.getItemId());
 			 AbstractPlanResolveHelper resolverHelper = serializer.getContext().getPlanResolver(planHandle);
 			 configurationUri = getConfigurationUri(resolverHelper);
    	}
    	if (fgLogger.isDebugEnabled())
            fgLogger.debug("configuration URI:" + configurationUri);
		return configurationUri;
    }
	
	/**
	 * Largest number of references passed to one findLinks call.
	 */
	private static final int CHUNK_SIZE = 2048;
    /**
     * Zero-length array used only to type the toArray calls.
     */
    private static final IReference[] EMPTY = new IReference[0];

    private IIterationPlanService getIterationPlanService() {
        return ((IIterationPlanService) getService(IIterationPlanService.class));
    }

}
