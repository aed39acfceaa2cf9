/*
 * Serializes a whole development line as an iteration hierarchy: one node for the timeline that
 * lists its top-level iterations, plus the full subtree of each. The constructor records the ETag
 * of the line's project area as the state id. serialize sets fResolveItem from resolveHierarchy
 * before serializeIterationTree and buildNodes read it, so those helpers only give the intended
 * depth when called from within serialize. The descendants of each subtree are prefetched into a
 * handle-keyed map before the recursive node build.
 */
package com.ibm.team.apt.internal.service.rest.serialize.meta;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.rest.dto.NodeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemHierarchyDTO;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemHierarchySerialzable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.apt.internal.service.rest.serialize.items.IterationSerializable;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.apt.internal.service.projectarea.IProjectConfigurationETagService;

import java.util.EnumSet;

public class IterationHierarchySerializable2 extends AbstractItemHierarchySerialzable<IDevelopmentLine> {

    private final String fStateId;
    /**
     * The depth passed to every item serialization. It starts at 1 and is replaced at the start of
     * each serialize call.
     */
    private int fResolveItem = 1;
    
    public IterationHierarchySerializable2(WebUISerializationContext cx, IDevelopmentLine target) throws TeamRepositoryException {
        super(target);
        // The ETag of the owning project area, read once at construction and returned by
        // getStateId.
        fStateId = cx.getService(IProjectConfigurationETagService.class).getETag(target.getProjectArea()).getUuidValue();
    }

    @Override
    public ItemType getLeafItemType() {
        return ItemType.Iteration;
    }

    @Override
    public String getStateId() {
        return fStateId;
    }
    
    public UIItemHierarchyDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        UIItemHierarchyDTO result = super.serialize(cx);
        // This must precede all node building, since buildNodes and the timeline node read this
        // field.
        fResolveItem = resolveHierarchy(cx);
        
        NodeDTO node = RestFactory.eINSTANCE.createNodeDTO();
        node.setValue(cx.getSerializer().item(fTarget, fResolveItem));
        // The timeline node lists each top-level iteration as outgoing while that iteration's
        // subtree is added. The timeline node itself is appended after all subtree nodes.
        for (IIterationHandle handle : fTarget.getIterations()) {
            node.getOutgoing().add(cx.getSerializer().item(handle, fResolveItem));
            serializeIterationTree(cx, result, handle);
        }
        result.getNodes().add(node);
        return result;
    }

    /**
     * Fetches the iteration with the iteration profile, prefetches all its descendants in one
     * call, then hands both to the recursive build.
     */
    private void serializeIterationTree(WebUISerializationContext cx, UIItemHierarchyDTO result, IIterationHandle iterationHandle) throws TeamRepositoryException {
        IIteration iteration = (IIteration) cx.fetchItem(iterationHandle, IterationSerializable.PROFILE);
        ItemMap<IIterationHandle, IIteration> map = new ItemHashMap<IIterationHandle, IIteration>(CMode.CURRENT_HANDLEONLY);
        for (IIteration child : Iterations.fetchAllChildren(iteration, cx.getAuditableService(), EnumSet.noneOf(Iterations.Options.class), null)) {
            map.put((IIterationHandle) child.getItemHandle(), child);
        }
        
        buildNodes(cx.getSerializer(), iteration, map, result);
    }


    /**
     * Adds children's nodes to the result before the parent's. Children missing from the
     * prefetched map are fetched individually; every reference uses fResolveItem as its depth.
     */
    private void buildNodes(WebUISerializer serializer, IIteration iteration, ItemMap<IIterationHandle, IIteration> map, UIItemHierarchyDTO result) throws TeamRepositoryException {
        NodeDTO node = RestFactory.eINSTANCE.createNodeDTO();
        node.setValue(serializer.item(iteration, fResolveItem));
        for (IIterationHandle childHandle : iteration.getChildren()) {
            node.getOutgoing().add(serializer.item(childHandle, fResolveItem));
            if (map.containsKey(childHandle)) {
                buildNodes(serializer, map.get(childHandle), map, result);
            } else {
                buildNodes(serializer, (IIteration)serializer.getContext().fetchItem(childHandle, IterationSerializable.PROFILE), map, result);
            }
        }
        result.getNodes().add(node);
    }
}
