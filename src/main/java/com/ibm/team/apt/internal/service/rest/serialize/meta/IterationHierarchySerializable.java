/*
 * Serializes an iteration hierarchy rooted either at a timeline (development line) or at a single
 * iteration. For a timeline, each top-level iteration is expanded into its full subtree. For an
 * iteration, its subtree and its chain of ancestors are added; for a backlog iteration, the
 * current iterations of its development line are added too. serializeIterationTree and buildNodes
 * share one pattern: prefetch all descendants into a handle-keyed map, then recurse so that each
 * node lists its children as outgoing references. Items are serialized at depth 1 throughout.
 */
package com.ibm.team.apt.internal.service.rest.serialize.meta;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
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

    public final boolean fTimelines;

    /**
     * Only development line or iteration handles pass the assertion. fTimelines records which kind
     * the target is and selects the branch taken in serialize.
     */
    public IterationHierarchySerializable(IItemHandle target) {
        super(target);
        Assert.isTrue(target instanceof IDevelopmentLineHandle || target instanceof IIterationHandle);
        fTimelines = target instanceof IDevelopmentLineHandle;
    }

    @Override
    public ItemType getLeafItemType() {
        return null;
    }

    /**
     * The identifier combines the Iteration ordinal, then the Timeline or Iteration ordinal
     * depending on the target kind, then the target's UUID, so it encodes which kind of root the
     * hierarchy has.
     */
    public String getCombinedIdentifier() {
        ItemType rootItemType = fTimelines ? ItemType.Timeline : ItemType.Iteration;
        return CombinedIdentifier.of(ItemType.Iteration.ordinal(), rootItemType.ordinal(), fTarget.getItemId().getUuidValue());
    }

    public UIItemHierarchyDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        UIItemHierarchyDTO result = super.serialize(cx);
        // The item is fetched with the iteration profile; the casts below rely on fTimelines
        // matching its kind, which the constructor ensures.
        IItem item = cx.fetchItem(fTarget, IterationSerializable.PROFILE);
        if (fTimelines) {
            IIterationHandle[] iterations = ((IDevelopmentLine)item).getIterations();
            for (IIterationHandle handle : iterations) {
                serializeIterationTree(cx, result, handle);
            }
        } else {
            // Only an iteration target sets a focus, namely the iteration itself.
            result.setFocus(cx.getSerializer().item(item, 1));
            IIteration iteration = (IIteration) item;
            serializeIterationTree(cx, result, iteration);
            // A backlog iteration gets the current iterations of its development line as extra
            // nodes, found without progress reporting. A single current iteration becomes one leaf
            // node. With more, the one at index size-2 is expanded into a full subtree. For
            // example, with three current iterations, index 0 becomes a leaf node and index 1 is
            // expanded.
            if (cx.getProcessItemResolver().isBacklogIteration(iteration)) {
                List<IIteration> currentIterations = cx.getAuditableService().findCurrentIterations(iteration.getDevelopmentLine(), new NullProgressMonitor());
                if (currentIterations.size() == 1) {
                    NodeDTO node = RestFactory.eINSTANCE.createNodeDTO();
                    node.setValue(cx.getSerializer().item(currentIterations.get(0), 1));
                    result.getNodes().add(node);
                } else if (currentIterations.size() > 1) {
                    for (int i = 0; i < currentIterations.size() -2; ++i) {
                        NodeDTO node = RestFactory.eINSTANCE.createNodeDTO();
                        node.setValue(cx.getSerializer().item(currentIterations.get(i), 1));
                        result.getNodes().add(node);
                    }
                    ItemMap<IIterationHandle, IIteration> map = new ItemHashMap<IIterationHandle, IIteration>(CMode.CURRENT_HANDLEONLY);
                    IIteration start = currentIterations.get(currentIterations.size() - 2);
                    for (IIteration child : Iterations.fetchAllChildren(start, cx.getAuditableService(), EnumSet.noneOf(Iterations.Options.class), null)) {
                        map.put((IIterationHandle) child.getItemHandle(), child);
                    }
                    buildNodes(cx.getSerializer(), start, map, result);
                }
            }
        }
        return result;
    }
    
    @Override
    public String[] getProperties() {
        return IterationSerializable.PROFILE;
    }

    /**
     * Expands one iteration. Fetching all descendants in one call lets buildNodes mostly avoid
     * single fetches. The downward tree is built first, then the parent chain is climbed.
     */
    private void serializeIterationTree(WebUISerializationContext cx, UIItemHierarchyDTO result, IIterationHandle iterationHandle) throws TeamRepositoryException {
        IIteration iteration = (IIteration) cx.fetchItem(iterationHandle, IterationSerializable.PROFILE);
        ItemMap<IIterationHandle, IIteration> map = new ItemHashMap<IIterationHandle, IIteration>(CMode.CURRENT_HANDLEONLY);
        for (IIteration child : Iterations.fetchAllChildren(iteration, cx.getAuditableService(), EnumSet.noneOf(Iterations.Options.class), null)) {
            map.put((IIterationHandle) child.getItemHandle(), child);
        }
        buildNodes(cx.getSerializer(), iteration, map, result);

        // Now navigate to the parent graph as well
        IIteration child = iteration;
        IIterationHandle parentHandle = child.getParent();
        boolean firstParent = true;
        while(parentHandle != null) {
            IIteration parent = (IIteration) cx.fetchItem(parentHandle, IterationSerializable.PROFILE);
            NodeDTO parentNode = RestFactory.eINSTANCE.createNodeDTO();
            parentNode.setValue(cx.getSerializer().item(parentHandle, 1));
            if (firstParent) {
                for (IIterationHandle item : parent.getChildren()) {
                    // sameItemId compares by item id, so the starting iteration is recognised
                    // among the parent's child handles.
                    if (item.sameItemId(child)) {
                        parentNode.getOutgoing().add(cx.getSerializer().item(item, 1));
                    } else {
                        NodeDTO itemNode = RestFactory.eINSTANCE.createNodeDTO();
                        itemNode.setValue(cx.getSerializer().item(item, 1));
                        parentNode.getOutgoing().add(cx.getSerializer().item(item, 1));
                        result.getNodes().add(itemNode);
                    }
                }
            } else {
                parentNode.getOutgoing().add(cx.getSerializer().item(child, 1));
            }
            // Moves up one level; the loop ends at an iteration whose parent is null.
            child = parent;
            parentHandle = parent.getParent();
            firstParent = false;
            result.getNodes().add(parentNode);
       }
    }

    /**
     * Recurses into each child before adding this iteration's node, so descendants' nodes enter
     * the result ahead of their ancestors'. Children found in the prefetched map are used
     * directly, while any others are fetched one by one with the iteration profile.
     */
    private void buildNodes(WebUISerializer serializer, IIteration iteration, ItemMap<IIterationHandle, IIteration> map, UIItemHierarchyDTO result) throws TeamRepositoryException {
        NodeDTO node = RestFactory.eINSTANCE.createNodeDTO();
        node.setValue(serializer.item(iteration, 1));
        for (IIterationHandle childHandle : iteration.getChildren()) {
            node.getOutgoing().add(serializer.item(childHandle, 1));
            if (map.containsKey(childHandle)) {
                buildNodes(serializer, map.get(childHandle), map, result);
            } else {
                buildNodes(serializer, (IIteration)serializer.getContext().fetchItem(childHandle, IterationSerializable.PROFILE), map, result);
            }
        }
        result.getNodes().add(node);
    }
}
