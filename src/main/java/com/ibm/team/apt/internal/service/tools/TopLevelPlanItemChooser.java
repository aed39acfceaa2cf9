/*
 * Decides which plan items are shown initially. It loads every plan item node through the helper's
 * iterator and queries links of the configured type for them in chunks. Each item is attached to
 * its parent node, or marked a nested top-level item when the parent is absent or would close a
 * cycle. Top-level nodes are then included, along with any descendant whose group differs from its
 * parent's, together with that descendant's ancestors. Every other node goes to the not-included
 * collection.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper.PlanItemInfo;
import com.ibm.team.apt.internal.service.tools.GroupIdProviderFactory.IGroupIdProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TopLevelPlanItemChooser {

	private static final IReference[] EMPTY = new IReference[0];
	private AbstractPlanResolveHelper fPlanResolveHelper;


	public TopLevelPlanItemChooser(AbstractPlanResolveHelper planResolveHelper) {
		fPlanResolveHelper= planResolveHelper;
	}

	/**
	 * Fills the caller's topLevelItems and notIncludedItems, sets the result count to the number
	 * of loaded nodes, and returns the nested top-level items, which is empty when no nodes load.
	 */
	public Collection<PlanItemInfo> fetchInitiallyIncludedPlanItems(ResultDTO result, Collection<PlanItemInfo> topLevelItems, Collection<PlanItemInfo> notIncludedItems, IGroupIdProvider groupIdProvider, LinkInfoAttribute linkInfo) throws TeamRepositoryException {
		
		HashMap<String, PlanItemInfoNode> allPlanItemInfoNodes= fetchAllPlanItemsNodes(groupIdProvider);
		result.setCount(allPlanItemInfoNodes.size());
		
		Collection<PlanItemInfo> nestedTopLevelItems= new ArrayList<PlanItemInfo>();
		
		// Needed because the do-while in retriveParentLinkInformation runs at least once, and
		// would otherwise query links with empty reference arrays.
		if (!allPlanItemInfoNodes.isEmpty()) {
			retriveParentLinkInformation(allPlanItemInfoNodes, linkInfo);
			
			for (PlanItemInfoNode node : allPlanItemInfoNodes.values()) {
			    
			    if(node.isNestedTopLevelItem()) {
			        nestedTopLevelItems.add(node.planItemInfo());
			    }
			    
				if (node.isTopLevelItem()) {
					topLevelItems.add(node.planItemInfo());
					node.setIncluded();
					/*
					 * Top level items are always included. Descendants whose group differs
					 * from the group of their parent get included together with their parents.
					 */
					handleMismatchingGroup(topLevelItems, null, node);
				}
			}
			
			// Runs only after every top-level node is processed, since a node can be included
			// through another top-level node's subtree.
			for (PlanItemInfoNode node : allPlanItemInfoNodes.values()) {
				if (!node.isIncluded()) {
					notIncludedItems.add(node.planItemInfo());
				}
			}
			return nestedTopLevelItems;
		}
		return nestedTopLevelItems;
	}

	/**
	 * The same chunk is passed as both source and target references, so links in either direction
	 * among the loaded items are found; updateNodesWithLinks decides which end is the parent.
	 */
	private void retriveParentLinkInformation(HashMap<String, PlanItemInfoNode> allPlanItemInfoNodes, LinkInfoAttribute linkInfo) throws TeamRepositoryException {
		ILinkServiceLibrary service= (ILinkServiceLibrary) fPlanResolveHelper.getService(ILinkService.class).getServiceLibrary(ILinkServiceLibrary.class);
		IReferenceFactory factory= IReferenceFactory.INSTANCE;

		List<IReference> references= new ArrayList<IReference>(allPlanItemInfoNodes.size());
		
		for (PlanItemInfoNode node : allPlanItemInfoNodes.values()) {
			IItemReference reference = factory.createReferenceToItem(node.planItemInfo().handle);
			references.add(reference);
		}
		String[] linkTypeIds= new String[] { linkInfo.getLinkType() };

		// query the links in chunks of at most 2048 references
		do {
    		// Example: 5000 references give chunks of 2048, 2048 and 904, so three queries.
    		int len= Math.min(references.size(), 2048);
    		List<IReference> chunk = references.subList(0, len);
			
    		ILinkQueryPage page= service.findLinks(linkTypeIds, false, chunk.toArray(EMPTY), null, true,
				 chunk.toArray(EMPTY), null, true);
    		// Clearing the subList view removes those entries from references, which moves the
    		// loop forward and ends it once the list is empty.
    		chunk.clear();
    		updateNodesWithLinks(allPlanItemInfoNodes, page.getAllLinksFromHereOn().iterator(), linkInfo);
		} while (!references.isEmpty());
	}
	
	/**
	 * Keyed by the item's UUID string. Null rows are skipped, and a repeated UUID keeps the last
	 * row. The iterator is closed in finally even when reading fails.
	 */
	private HashMap<String, PlanItemInfoNode> fetchAllPlanItemsNodes(IGroupIdProvider groupIdProvider) throws TeamRepositoryException {
		DataRowIterator<PlanItemInfoNode> dataIter = fPlanResolveHelper.createWorkItemInfoIterator(new PlanItemInfoNodeSelector(groupIdProvider));
		HashMap<String, PlanItemInfoNode> nodes= new HashMap<String, PlanItemInfoNode>();
		try {
			while (dataIter.hasNext()) {
				PlanItemInfoNode next= dataIter.next();
				if (next != null) {
					nodes.put(next.planItemInfo().handle.getItemId().getUuidValue(), next);
				}
			}
			return nodes;
		} finally {
			dataIter.close();
		}
	}
	
    /**
     * Walks a top-level node's subtree depth first, children before the node. A node not yet
     * included whose group differs from its parent's is included with its ancestors. Example: T
     * (g1) → C (g1) → D (g2) includes D and then C, though C alone matches T.
     */
    private void handleMismatchingGroup(Collection<PlanItemInfo> topLevelItems, PlanItemInfoNode parentNode, PlanItemInfoNode processedNode) {
        List<PlanItemInfoNode> children = processedNode.getChildren();
        for (PlanItemInfoNode child : children) {
            handleMismatchingGroup(topLevelItems, processedNode, child);
        }
        if (!processedNode.isIncluded()) {
            if (parentNode != null && !parentNode.groupId().equals(processedNode.groupId())) {
                includeParents(topLevelItems, processedNode);
            }
        }
    }

    /*
     * Includes the node and, recursively, all of its parents that are not included yet.
     */
    private void includeParents(Collection<PlanItemInfo> topLevelItems, PlanItemInfoNode node) {
        // Parents are added before the node, so topLevelItems lists ancestors ahead of their
        // descendants.
        for (PlanItemInfoNode parent : node.getParents()) {
            if (!parent.isIncluded()) {
                includeParents(topLevelItems, parent);
            }
        }
        topLevelItems.add(node.planItemInfo());
        node.setIncluded();
    }
	
	private void updateNodesWithLinks(HashMap<String, PlanItemInfoNode> uidToPlanItemInfoNodeMap, Iterator<ILink> linkIterator, LinkInfoAttribute linkInfo) {
		boolean useTargetEndpoint = linkInfo.usesTargetEndpoint();
		while (linkIterator.hasNext()) {
			ILink link = linkIterator.next();
			// The reference named target becomes the parent and the one named source the child;
			// usesTargetEndpoint swaps which link end plays each role.
			IReference targetRef = useTargetEndpoint ? link.getSourceRef() : link.getTargetRef();
            IReference sourceRef = useTargetEndpoint ? link.getTargetRef() : link.getSourceRef();
            IWorkItemHandle targetWorkItemHandle = resolveReference(targetRef, linkInfo.getContext());
            IWorkItemHandle sourceWorkItemHandle = resolveReference(sourceRef, linkInfo.getContext());
			// Links whose ends do not resolve to work item handles are ignored.
			if (sourceWorkItemHandle != null && targetWorkItemHandle != null) {

				PlanItemInfoNode targetNode = uidToPlanItemInfoNodeMap.get(targetWorkItemHandle.getItemId().getUuidValue());
				PlanItemInfoNode sourceNode= uidToPlanItemInfoNodeMap.get(sourceWorkItemHandle.getItemId().getUuidValue());
				// Links whose child end is not a loaded plan item are skipped.
				if (sourceNode != null) {
                    if (targetNode == null || (!noCircularDependency(sourceNode.planItemInfo().handle.getItemId(), targetNode))) {
                        // parent is not part of the result or would form a cycle
                        sourceNode.setNestedTopLevelItem();
                    } else {
                        sourceNode.addParent(targetNode);
                    }
				}
			}
		}
	}
	
    /**
     * Returns false when sourceId is targetNode's id or is reached by following any parent
     * upward from it. Returns true at a node without parents.
     */
    boolean noCircularDependency(UUID sourceId, PlanItemInfoNode targetNode) {
        if (sourceId.equals(targetNode.planItemInfo().handle.getItemId())) {
            return false;
        }
        // Example: A already has parent B, and a link proposes A as B's parent. Checking B against
        // A walks from A to its parent B, finds B and returns false, so B becomes a nested
        // top-level item.
        for (PlanItemInfoNode target : targetNode.getParents()) {
            if (!noCircularDependency(sourceId, target)) {
                return false;
            }
        }
        return true;
    }
	
    /**
     * Item references give their referenced item directly, and URI references go through
     * resolveUriReference. Any result that is not a work item handle, null included, gives null.
     */
    private IWorkItemHandle resolveReference(IReference reference, WebUISerializationContext context) {
		IWorkItemHandle targetWorkItemHandle= null;
		Object item = reference.isItemReference() ? 
		        ((IItemReference)reference).getReferencedItem() :
		        resolveUriReference((IURIReference)reference, context);
		if (item instanceof IWorkItemHandle) {
            targetWorkItemHandle= (IWorkItemHandle) item;
		}
		return targetWorkItemHandle;
	}
	
    
    /**
     * Uses the reference's own resolve first. Only when that gives null and the URI starts with
     * the repository URL does it ask the location service, and any TeamRepositoryException leaves
     * the result null.
     */
    private Object resolveUriReference(IURIReference uriReference, WebUISerializationContext context) {
        Object resolved = null;
        try {
            resolved = uriReference.resolve();
            if (resolved == null) {
                URI uri = uriReference.createURI();
                if (uri.toString().startsWith(context.getRepositoryUrl())) {
                    // try resolution through the location service
                    Location location = Location.location(uri);
                    resolved= context.getService(ILocationService.class).resolveItemHandle(location);
                }
            }
        } catch (TeamRepositoryException ex) {
            // ignore
        }
        return resolved;
    }
}
