/*
 * Serializes a timeline or a single iteration into a flat hierarchy DTO of nodes, where each node
 * holds one iteration reference and its outgoing edges list references to its children. For a
 * timeline, each top-level iteration goes through serializeIterationTree. For an iteration, that
 * call runs once with the iteration set as focus, and a backlog iteration also gets its timeline's
 * current iterations appended. buildNodes walks a subtree depth-first, taking children from a
 * prefetched map of descendants and fetching any that are missing. fTimelines, fixed at
 * construction, chooses between the two paths.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.rest.dto.NodeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemHierarchyDTO;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.service.tools.ProcessItemResolver;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.NullProgressMonitor;

public class IterationHierarchySerializable extends AbstractItemHierarchySerialzable<IItemHandle> {

    /**
     * True when the target is a timeline handle and false for an iteration handle; the
     * constructor's assertion admits no other type.
     */
    public final boolean fTimelines;

    public IterationHierarchySerializable(IItemHandle target) {
        super(target);
        Assert.isTrue(target instanceof IDevelopmentLineHandle || target instanceof IIterationHandle);
        fTimelines = target instanceof IDevelopmentLineHandle;
    }

    @Override
    public String getCombinedIdentifier() {
        ItemType rootItemType = fTimelines ? ItemType.Timeline : ItemType.Iteration;
        // The identifier combines the Iteration type ordinal, the root type ordinal (Timeline or
        // Iteration) and the target's UUID, so hierarchies rooted at a timeline and at an
        // iteration get different identifiers.
        return CombinedIdentifier.of(ItemType.Iteration.ordinal(), rootItemType.ordinal(), fTarget.getItemId().getUuidValue());
    }

    @Override
    public UIItemHierarchyDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        UIItemHierarchyDTO result = super.serialize(cx);
        IItem item = cx.fetchItem(fTarget);
        if (fTimelines) {
            IDevelopmentLine timeline = (IDevelopmentLine) item;
            for (IIterationHandle handle : timeline.getIterations()) {
                serializeIterationTree(cx, result, handle);
            }
        } else {
            // Only the iteration path sets a focus here; it is the requested iteration, serialized
            // before its tree is added.
            result.setFocus(cx.getSerializer().item(item, 2));
            IIteration iteration = (IIteration) item;
            serializeIterationTree(cx, result, iteration);

            // For a backlog iteration, also add the current iterations of its timeline
            ProcessItemResolver processItemResolver = cx.getProcessItemResolver();
            if (processItemResolver.isBacklogIteration(iteration)) {
                IDevelopmentLineHandle timelineOfCurrent = iteration.getDevelopmentLine();
                List<IIteration> currentIterations = cx.getAuditableService().findCurrentIterations(timelineOfCurrent,
                        new NullProgressMonitor());

                // A single current iteration is added as one node with no outgoing edges and no
                // subtree.
                if (currentIterations.size() == 1) {
                    NodeDTO node = RestFactory.eINSTANCE.createNodeDTO();
                    node.setValue(cx.getSerializer().item(currentIterations.get(0), 2));
                    result.getNodes().add(node);
                } else if (currentIterations.size() > 1) {
                    // With several current iterations, all but the last two become edge-less
                    // nodes, and a full subtree is built from the second-to-last one; for example,
                    // with four, indices 0 and 1 become flat nodes and the subtree starts at index
                    // 2.
                    for (int i = 0; i < currentIterations.size() - 2; i++) {
                        NodeDTO node = RestFactory.eINSTANCE.createNodeDTO();
                        node.setValue(cx.getSerializer().item(currentIterations.get(i), 2));
                        result.getNodes().add(node);
                    }
                    // Descendants are prefetched into the map so that buildNodes can resolve
                    // children without fetching each one.
                    ItemMap<IIterationHandle, IIteration> map = new ItemHashMap<IIterationHandle, IIteration>(CMode.CURRENT_HANDLEONLY);
                    IIteration start = currentIterations.get(currentIterations.size() - 2);
                    for (IIteration current : Iterations.fetchAllChildren(start, cx.getAuditableService(), EnumSet.noneOf(Iterations.Options.class), null)) {
                        map.put((IIterationHandle) current.getItemHandle(), current);
                    }
                    buildNodes(cx.getSerializer(), start, map, result);
                }
            }
        }
        return result;
    }

    /**
     * Adds the subtree below the given iteration, then walks up through its parents to the root.
     * The first parent gets edges to all its children, and each sibling of the starting iteration
     * is added as its own node without edges; every higher ancestor gets an edge only to the child
     * on the path. For a chain A > B > C starting at C, B lists C and its siblings, and A lists
     * only B.
     */
    private void serializeIterationTree(WebUISerializationContext cx, UIItemHierarchyDTO result, IIterationHandle iterationHandle)
            throws TeamRepositoryException {
        IIteration iteration = (IIteration) cx.fetchItem(iterationHandle);
        ItemMap<IIterationHandle, IIteration> map = new ItemHashMap<IIterationHandle, IIteration>(CMode.CURRENT_HANDLEONLY);
        for (IIteration current : Iterations.fetchAllChildren(iteration, cx.getAuditableService(), EnumSet.noneOf(Iterations.Options.class), null)) {
            map.put((IIterationHandle) current.getItemHandle(), current);
        }
        buildNodes(cx.getSerializer(), iteration, map, result);
        IIteration child = iteration;
        IIterationHandle parentHandle = child.getParent();
        boolean firstParent = true;
        while (parentHandle != null) {
            IIteration parent = (IIteration) cx.fetchItem(parentHandle);
            NodeDTO parentNode = RestFactory.eINSTANCE.createNodeDTO();
            parentNode.setValue(cx.getSerializer().item(parentHandle, 2));
            if (firstParent) {
                for (IIterationHandle item : parent.getChildren()) {
                    // The starting iteration already has a node from buildNodes, so only an edge
                    // is added for it.
                    if (item.sameItemId(child)) {
                        parentNode.getOutgoing().add(cx.getSerializer().item(item, 2));
                    } else {
                        NodeDTO itemNode = RestFactory.eINSTANCE.createNodeDTO();
                        itemNode.setValue(cx.getSerializer().item(item, 2));
                        parentNode.getOutgoing().add(cx.getSerializer().item(item, 2));
                        result.getNodes().add(itemNode);
                    }
                }
            } else {
                parentNode.getOutgoing().add(cx.getSerializer().item(child, 2));
            }
            // Step one level up; the loop ends when an iteration has no parent handle.
            child = parent;
            parentHandle = parent.getParent();
            firstParent = false;
            result.getNodes().add(parentNode);
        }
    }

    /**
     * Recursively emits one node per iteration in the subtree, with an edge to each direct child.
     * A node is appended only after all its descendants, so in the result list children come
     * before their parents. Children that are not in the map are fetched through the serializer's
     * context.
     */
    private void buildNodes(WebUISerializer serializer, IIteration iteration, ItemMap<IIterationHandle, IIteration> map, UIItemHierarchyDTO result) throws TeamRepositoryException {
        NodeDTO node = RestFactory.eINSTANCE.createNodeDTO();
        node.setValue(serializer.item(iteration, 2));
        for (IIterationHandle childHandle : iteration.getChildren()) {
            node.getOutgoing().add(serializer.item(childHandle, 2));
            if (map.containsKey(childHandle)) {
                buildNodes(serializer, map.get(childHandle), map, result);
            } else {
                buildNodes(serializer, (IIteration) serializer.getContext().fetchItem(childHandle), map, result);
            }
        }
        result.getNodes().add(node);
    }
}
