/*
 * Builds a category tree for the web UI, rooted at either a project area or a team area. serialize
 * first collects the process areas in scope. For a project area these are the area itself plus
 * every team area of its hierarchy. For a team area they are that area and all its descendants,
 * found breadth-first. It then gathers the default-profile categories of those areas, makes one
 * node per category, and links parents to children by matching each child's parent id against the
 * collected categories. The combined identifier encodes the root's item type, so project-rooted
 * and team-rooted trees get different ids.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.NodeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemHierarchyDTO;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryHierarchySerializable extends AbstractItemHierarchySerialzable<IProcessAreaHandle> {

	/**
	 * Fixed at construction from the handle's type. It selects the branch that collects the areas
	 * and the root type ordinal used in the identifier.
	 */
	private final boolean fRootIsProjectArea;
	
	public CategoryHierarchySerializable(IProcessAreaHandle target) {
		super(target);
		
		fRootIsProjectArea= target instanceof IProjectAreaHandle;
	}

	@Override
	public String getCombinedIdentifier() {
		int rootItemTypeOrdinal= fRootIsProjectArea ? ItemType.ProjectArea.ordinal() : ItemType.TeamArea.ordinal();
		// Example: a team-area root yields the parts Category ordinal, TeamArea ordinal and the
		// team area's UUID, in that order.
		return CombinedIdentifier.of(new Object[] { ItemType.Category.ordinal(), rootItemTypeOrdinal, fTarget.getItemId().getUuidValue() });
	}

	@Override
	public UIItemHierarchyDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		UIItemHierarchyDTO result= super.serialize(cx);

		List<IProcessAreaHandle> processAreas= new ArrayList<>();
		IProcessArea processArea= (IProcessArea) cx.fetchItem(fTarget);
		// The hierarchy always comes from the owning project area, even when the root is a team
		// area, because child lookups below are made against it.
		ITeamAreaHierarchy hierarchy= ((IProjectArea) cx.fetchItem(processArea.getProjectArea())).getTeamAreaHierarchy();
		if (!fRootIsProjectArea) {
			// Used as a FIFO queue: addLast with removeFirst gives breadth-first order, so the
			// root team area comes first and each level follows the one above it.
			LinkedList<ITeamAreaHandle> stack= new LinkedList<ITeamAreaHandle>();
			stack.addLast((ITeamAreaHandle) processArea);
			while (!stack.isEmpty()) {
				ITeamAreaHandle teamArea= stack.removeFirst();
				processAreas.add(teamArea);
				Set children= hierarchy.getChildren(teamArea);
				// A null or empty child set ends the walk down that branch.
				if (children != null && !children.isEmpty()) {
					stack.addAll(children);
				}
			}
		} else {
			processAreas.add(processArea);
			processAreas.addAll(hierarchy.getTeamAreas());
		}
		
		List<ICategory> categories= new ArrayList<>();
		for (IProcessAreaHandle processAreaHandle : processAreas) {
			// The categories of every collected area land in one flat list before any linking
			// happens.
			categories.addAll(cx.getWorkItemService().findCategoriesOfProcessArea(processAreaHandle, ICategory.DEFAULT_PROFILE, null));
		}
		
		// Keyed by category id so that a child's parent id can be resolved to a collected
		// category; a duplicate id keeps the category put last.
		Map<CategoryId, ICategory> id2Category= new HashMap<CategoryId, ICategory>();
		// Holds one node per category item; each node's value is the serializer's item value for
		// that category.
		ItemMap<ICategory, NodeDTO> map= (ItemMap<ICategory, NodeDTO>) new ItemHashMap<ICategory, NodeDTO>(CMode.CURRENT_HANDLEONLY);
		for (ICategory category : categories) {
			id2Category.put(category.getCategoryId(), category);
			
			NodeDTO node= RestFactory.eINSTANCE.createNodeDTO();
			node.setValue(cx.getSerializer().item(category, 2));
			
			map.put(category, node);
		}

		// Links only among collected categories: a child whose parent id is not in id2Category,
		// such as a top-level category, adds no edge but keeps its own node.
		for (Iterator<ICategory> iter= id2Category.values().iterator(); iter.hasNext();) {
			ICategory child= iter.next();
			CategoryId parentId2= child.getParentId2();
			if (id2Category.containsKey(parentId2)) {
				// The edge added to the parent's node is the serializer's item value for the
				// child, not the child's node.
				map.get(id2Category.get(parentId2)).getOutgoing().add(cx.getSerializer().item(child, 2));
			}
		}
		
		// All nodes are returned as a flat list, roots and children alike; the tree shape is
		// carried only by each node's outgoing values.
		result.getNodes().addAll(map.values().toCollection());
	
		return result;
	}
}
