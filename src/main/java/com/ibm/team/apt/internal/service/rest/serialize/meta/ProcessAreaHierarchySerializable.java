/*
 * Builds a hierarchy DTO of a process area and the team areas below it, as graph nodes. The
 * constructor fixes the state id from the project area's configuration ETag. serialize fetches the
 * team area hierarchy and walks the children depth first. It keeps a shared map with one node per
 * area handle and links each parent node to its children through the parent's outgoing list. The
 * finished map's nodes are then added to the result.
 */
package com.ibm.team.apt.internal.service.rest.serialize.meta;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.NodeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemHierarchyDTO;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemHierarchySerialzable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.items.ProjectAreaSerializable;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.apt.internal.service.projectarea.IProjectConfigurationETagService;

import java.util.Set;

public class ProcessAreaHierarchySerializable extends AbstractItemHierarchySerialzable<IProcessArea> {

    /**
     * UUID string of the project area's configuration ETag, read once at construction and returned
     * as the state id for this instance.
     */
    private final String fStateId;

    /** resolve level used for the hierarchy nodes */
    private int fResolveItem = 1;

    public ProcessAreaHierarchySerializable(WebUISerializationContext cx, IProcessArea target)
            throws TeamRepositoryException {
        super(target);
        IProjectConfigurationETagService service = cx.getService(IProjectConfigurationETagService.class);
        fStateId = service.getETag(target.getProjectArea()).getUuidValue();
    }

    @Override
    public ItemType getLeafItemType() {
        return ItemType.ProcessArea;
    }

    @Override
    public String getStateId() {
        return fStateId;
    }

    /**
     * A project area target is used as it is. For a team area target, its project area is fetched
     * with ProjectAreaSerializable's property profile so the team area hierarchy can be read from
     * it.
     */
    private IProjectArea getProjectArea(WebUISerializationContext cx) throws TeamRepositoryException {
        if (fTarget instanceof IProjectArea) {
            return (IProjectArea) fTarget;
        } else {
            return (IProjectArea) cx.fetchItem(fTarget.getProjectArea(), ProjectAreaSerializable.PROFILE);
        }
    }

    @Override
    public UIItemHierarchyDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        UIItemHierarchyDTO result = super.serialize(cx);
        // The resolve level is replaced before any node is built, so every node value and outgoing
        // reference made in this call uses the level returned by resolveHierarchy.
        fResolveItem = resolveHierarchy(cx);

        ITeamAreaHierarchy hierarchy = getProjectArea(cx).getTeamAreaHierarchy();

        ItemMap<IProcessAreaHandle, NodeDTO> map = new ItemHashMap<IProcessAreaHandle, NodeDTO>();
        // A team area target starts from its own children, while a project area target starts from
        // the hierarchy roots.
        Set<ITeamAreaHandle> children = fTarget instanceof ITeamArea ? hierarchy
                .getChildren((ITeamAreaHandle) fTarget) : hierarchy.getRoots();
        // The target's node must be in the map before processChildren runs, because it looks up
        // the parent node and appends to its outgoing list. Example: project P with roots A and B,
        // and C under A, yields nodes P, A, C, B, with P pointing to A and B, and A pointing to C.
        node(map, fTarget, cx);
        processChildren(children, fTarget, hierarchy, map, cx);
        result.getNodes().addAll(map.values().toCollection());
        return result;
    }

    private void processChildren(Set<ITeamAreaHandle> children, IProcessAreaHandle parent,
            ITeamAreaHierarchy hierarchy, ItemMap<IProcessAreaHandle, NodeDTO> map, WebUISerializationContext cx) {
        NodeDTO parentNode = map.get(parent);
        for (ITeamAreaHandle child : children) {
            node(map, child, cx);
            parentNode.getOutgoing().add(cx.getSerializer().item(child, fResolveItem));
            processChildren(hierarchy.getChildren(child), child, hierarchy, map, cx);
        }
    }

    private NodeDTO node(ItemMap<IProcessAreaHandle, NodeDTO> map, IProcessAreaHandle area,
            WebUISerializationContext cx) {
        // An area that already has a node gets that same node back, so an area reached twice is
        // never duplicated in the map.
        NodeDTO node = map.get(area);
        if (node != null)
            return node;
        node = RestFactory.eINSTANCE.createNodeDTO();
        node.setValue(cx.getSerializer().item(area, fResolveItem));
        map.put(area, node);
        return node;
    }

}
