/*
 * Builds the category tree of a project area as a hierarchy DTO. The constructor records the
 * project configuration ETag as the state id. serialize first gathers the categories of the
 * project area and of every team area in its team area hierarchy, then makes one node per
 * category. It then links each category to its parent by matching parent ids, so each node's
 * outgoing list holds its direct children. Categories are serialized at depth 1, both as node
 * values and as child references.
 */
package com.ibm.team.apt.internal.service.rest.serialize.meta;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.NodeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemHierarchyDTO;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemHierarchySerialzable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.items.ProjectAreaSerializable;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.apt.internal.service.projectarea.IProjectConfigurationETagService;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryHierarchySerializable extends AbstractItemHierarchySerialzable<IProjectArea> {

    private final String fStateId;
    
    /**
     * The ETag is read once here, so getStateId reports the configuration state at construction
     * time, not at serialization time.
     */
    public CategoryHierarchySerializable(WebUISerializationContext cx, IProjectArea target) throws TeamRepositoryException {
        super(target);
        fStateId = cx.getService(IProjectConfigurationETagService.class).getETag(target).getUuidValue();
    }

    @Override
    public ItemType getLeafItemType() {
        return ItemType.Category;
    }

    @Override
    public String getStateId() {
        return fStateId;
    }

    @Override
    public UIItemHierarchyDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        UIItemHierarchyDTO result = super.serialize(cx);
        List<IProcessAreaHandle> processAreas = new ArrayList<IProcessAreaHandle>();

        // The project area is fetched with the project area profile so that its team area
        // hierarchy can be read; getTeamAreas supplies the team areas whose categories are added
        // after the project area's own.
        ITeamAreaHierarchy hierarchy = ((IProjectArea) cx.fetchItem(fTarget.getProjectArea(), ProjectAreaSerializable.PROFILE)).getTeamAreaHierarchy();
        if (fTarget instanceof IProjectArea) {
            processAreas.add(fTarget);
            processAreas.addAll(hierarchy.getTeamAreas());
        }
        
        List<ICategory> categories = new ArrayList<ICategory>();
        // Categories from all process areas are merged into one flat list; each lookup uses the
        // default category profile and no progress monitor.
        for (IProcessAreaHandle processAreaHandle : processAreas) {
            categories.addAll(cx.getWorkItemService().findCategoriesOfProcessArea(processAreaHandle, ICategory.DEFAULT_PROFILE, null));
        }
        
        // id2Category resolves parent ids to categories, while map holds each category's node
        // keyed by item handle. If two categories share a CategoryId, the later one replaces the
        // earlier in id2Category, but both keep their nodes in map.
        Map<CategoryId, ICategory> id2Category = new HashMap<CategoryId, ICategory>();
        ItemMap<ICategory, NodeDTO> map = new ItemHashMap<ICategory, NodeDTO>(CMode.CURRENT_HANDLEONLY);
        
        for (ICategory category : categories) {
            id2Category.put(category.getCategoryId(), category);
            NodeDTO node = RestFactory.eINSTANCE.createNodeDTO();
            node.setValue(cx.getSerializer().item(category, 1));
            map.put(category, node);
        }
        
        // This second pass runs only after every node exists. A category whose parent id is among
        // the gathered categories is added as an outgoing reference of the parent's node; any
        // other category stays a root. Example: with A, and B whose parent id is A's id, A's node
        // lists B and B's node lists nothing.
        Iterator<ICategory> iter = id2Category.values().iterator();
        while (iter.hasNext()) {
            ICategory child = iter.next();
            CategoryId parentId2 = child.getParentId2();
            if (id2Category.containsKey(parentId2)) {
                map.get(id2Category.get(parentId2)).getOutgoing().add(cx.getSerializer().item(child, 1));
            }
        }
        
        // Nodes are appended flat; the tree shape is carried only by the outgoing references.
        result.getNodes().addAll(map.values().toCollection());
        return result;
    }

    
}
