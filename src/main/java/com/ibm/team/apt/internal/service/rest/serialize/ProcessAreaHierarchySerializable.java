/*
 * Builds a hierarchy DTO around a process area: the focus is the area itself, and the nodes cover
 * its chain of ancestors up to the project area plus every team area below it, or every root team
 * area when the target is a project area. An ItemMap keyed by area handle holds the nodes, so each
 * area gets exactly one NodeDTO. Edges are recorded as serialized item references in a node's
 * outgoing list and always point from parent to child. serialize fills the map through addNode and
 * processChildren, then copies every map value into the result's node list.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.NodeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemHierarchyDTO;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Set;

public class ProcessAreaHierarchySerializable extends AbstractItemHierarchySerialzable<IProcessAreaHandle> {

	public ProcessAreaHierarchySerializable(IProcessAreaHandle target) {
		super(target);
	}

	@Override
	public String getCombinedIdentifier() {
		// The second part records whether the hierarchy is rooted at a team area or at a project
		// area, so the identifier differs by kind as well as by UUID.
		int rootItemTypeOrdinal = (fTarget instanceof ITeamAreaHandle) ? ItemType.TeamArea.ordinal() : ItemType.ProjectArea.ordinal();
		return CombinedIdentifier.of(new Object[] {
			ItemType.ProcessArea.ordinal(),
			rootItemTypeOrdinal,
			fTarget.getItemId().getUuidValue()
		});
	}
	
	@Override
	public UIItemHierarchyDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		UIItemHierarchyDTO result = super.serialize(cx);
		IProcessArea target = (IProcessArea) cx.fetchItem(fTarget);
		result.setFocus(cx.getSerializer().item(target, 2));
		IProjectArea projectArea = (IProjectArea) cx.fetchItem(target.getProjectArea());
		ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
		ItemMap<IProcessAreaHandle, NodeDTO> map = new ItemHashMap<IProcessAreaHandle, NodeDTO>();
		Set<ITeamAreaHandle> children;
		
		// always present the complete area:
		addNode(map, target, cx);
		// The target node was added just above, before any walking, because processChildren looks
		// the target up with map.get and would get a null parent node without it.
		if (target instanceof ITeamAreaHandle) {
			IProcessAreaHandle area = target;
			// Walks upward, adding each parent node (reused if already present) and an edge from
			// parent to area. A team area with no parent in the hierarchy is attached to the
			// project area, and the loop ends once area is the project area. Example: team C under
			// B under root A gives edges P to A, A to B and B to C.
			while (area instanceof ITeamAreaHandle) {
				IProcessAreaHandle parent = hierarchy.getParent((ITeamAreaHandle) area);
				if (parent == null) {
					parent = projectArea;
				}
				NodeDTO node = addNode(map, parent, cx);
				node.getOutgoing().add(cx.getSerializer().item(area, 2));
				area = parent;
			}
			// For a team area only its direct children start the downward walk; for a project area
			// the walk starts from all root team areas.
			children = hierarchy.getChildren((ITeamAreaHandle) target);
		} else {
			children = hierarchy.getRoots();
		}
		
		processChildren(children, target, hierarchy, map, cx);
		result.getNodes().addAll(map.values().toCollection());
		return result;
	}

	/**
	 * Adds each child node and an edge from the given parent, then descends into that child's own
	 * children, depth first. The parent must already be in the map, which serialize and the
	 * recursion both ensure.
	 */
	private void processChildren(Set<ITeamAreaHandle> children, IProcessAreaHandle parent, ITeamAreaHierarchy hierarchy,
			ItemMap<IProcessAreaHandle, NodeDTO> map, WebUISerializationContext cx) {
		NodeDTO parentNode = map.get(parent);
		for (ITeamAreaHandle child : children) {
			addNode(map, child, cx);
			parentNode.getOutgoing().add(
				cx.getSerializer().item(child, 2));
			processChildren(hierarchy.getChildren(child), child, hierarchy, map, cx);
		}
	}

	/**
	 * Returns the existing node when the area is already mapped, otherwise creates a node whose
	 * value is the area's serialized reference and stores it, so repeated visits never create
	 * duplicate nodes.
	 */
	private NodeDTO addNode(ItemMap<IProcessAreaHandle, NodeDTO> map, IProcessAreaHandle area, WebUISerializationContext cx) {
		NodeDTO node = map.get(area);
		if (node != null) {
			return node;
		}
		node = RestFactory.eINSTANCE.createNodeDTO();
		node.setValue(cx.getSerializer().item(area, 2));
		map.put(area, node);
		return node;
	}

}
