/*
 * Wraps each given work item in a resolved-work-item DTO and attaches the links found for them,
 * querying the link service in batches. A map from item handle to DTO matches each link's source
 * and target back to the DTOs. A set of seen links keeps a link returned by more than one batch
 * from being attached twice. The returned list keeps the input order.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.internal.common.rcp.dto.DTO_ResolvedWorkItem;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ServiceHelper {

	private static final int LINK_QUERY_BATCH_SIZE = 20;

	public static List<DTO_ResolvedWorkItem> resolveWorkItemLinks(ILinkServiceLibrary linkServiceLibrary, List<IWorkItem> workItems) throws TeamRepositoryException {
		List<DTO_ResolvedWorkItem> result= new ArrayList<DTO_ResolvedWorkItem>(workItems.size());
		// Keyed by each work item, so a link end's referenced handle leads straight to that item's
		// DTO.
		ItemMap<IItemHandle, DTO_ResolvedWorkItem> itemHandleToWorkItem= new ItemHashMap<IItemHandle, DTO_ResolvedWorkItem>(workItems.size() * 2);
		for (IWorkItem workItem : workItems) {
			DTO_ResolvedWorkItem resolvedWorkItem= RcpFactory.eINSTANCE.createDTO_ResolvedWorkItem();
			resolvedWorkItem.setWorkItem(workItem);
			result.add(resolvedWorkItem);
			itemHandleToWorkItem.put(workItem, resolvedWorkItem);
		}
		
		// Links already handled; a link joining items from two different batches comes back from
		// both queries.
		ItemSet<ILinkHandle> visitedLinks= new ItemHashSet<ILinkHandle>(workItems.size() * 4);
		
		int index= 0;
		while (index < workItems.size()) {
			// The last batch takes what remains: with 45 items the batches are 20, 20 and 5.
			int batchSize = index + LINK_QUERY_BATCH_SIZE <= workItems.size() ? LINK_QUERY_BATCH_SIZE : workItems.size() - index;
			IItemReference[] itemRefs= new IItemReference[batchSize];
			for (int i= 0; i < batchSize; i++) {
				// index advances here, so the outer loop ends once every item has been referenced.
				itemRefs[i]= WorkItemLinkTypes.createWorkItemReference(workItems.get(index++));
			}
			
			ILinkCollection allLinks= linkServiceLibrary.findLinks(itemRefs).getAllLinksFromHereOn();
			Iterator<?> iterator= allLinks.iterator();
			while (iterator.hasNext()) {
				ILink link= (ILink) iterator.next();
				if (visitedLinks.contains(link)) {
					continue;
				}
				// An end that is not an item reference, or whose handle is null or not in the
				// input list, leaves its DTO null.
				DTO_ResolvedWorkItem sourceWorkItem= null;
				IReference sourceRef= link.getSourceRef();
				if (sourceRef.isItemReference()) {
					IItemHandle source= ((IItemReference) sourceRef).getReferencedItem();
					sourceWorkItem= source != null ? itemHandleToWorkItem.get(source) : null;
				}
				DTO_ResolvedWorkItem targetWorkItem= null;
				IReference targetRef= link.getTargetRef();
				if (targetRef.isItemReference()) {
					IItemHandle target= ((IItemReference) targetRef).getReferencedItem();
					targetWorkItem= target != null ? itemHandleToWorkItem.get(target) : null;
				}
				if (sourceWorkItem != null && targetWorkItem != null) {
					// Distinct ends each get the link, with the target given an EcoreUtil copy so
					// the two DTOs do not hold the same link object; a link from an item to itself
					// is added once.
					if (sourceWorkItem != targetWorkItem) {
						sourceWorkItem.getLinks().add(link);
						targetWorkItem.getLinks().add(EcoreUtil.copy((EObject) link));
					}
					else {
						sourceWorkItem.getLinks().add(link);
					}
				}
				else if (sourceWorkItem != null) {
					sourceWorkItem.getLinks().add(link);
				}
				else if (targetWorkItem != null) {
					targetWorkItem.getLinks().add(link);
				}
				// Marked seen even when neither end matched, so it is not examined again.
				visitedLinks.add(link);
			}
		}
		return result;
	}
	
}
