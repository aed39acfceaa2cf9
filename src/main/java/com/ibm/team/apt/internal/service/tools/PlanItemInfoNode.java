/*
 * Wraps one resolved plan work item as a node in a graph of plan items, with an optional group id.
 * Links are kept on both sides: addParent records the parent here and registers this node as that
 * parent's child. Two flags, set only by other classes in this package, mark whether the node is
 * included in the set and whether it must be treated as top level even though it has parents. Once
 * set, neither flag can be cleared.
 */
package com.ibm.team.apt.internal.service.tools;

import java.util.ArrayList;
import java.util.List;

public final class PlanItemInfoNode {

    public final AbstractPlanResolveHelper.PlanItemInfo fPlanItemInfo;

    /**
     * indicate that in the current tree this node isn't is an ancestor member of the set
     */
    private boolean fNestedTopLevelItem;

    /**
     * indicate that in the current/complete tree this item is part of the set
     */
    private boolean fIncluded;

    /**
     * Filled only through addParent, so a node may have several parents; adding the same parent
     * twice stores it twice.
     */
    private List<PlanItemInfoNode> fParents = new ArrayList<PlanItemInfoNode>();

    private List<PlanItemInfoNode> fChildren = new ArrayList<PlanItemInfoNode>();

    private String fGroupId;

    PlanItemInfoNode(AbstractPlanResolveHelper.PlanItemInfo info, String groupId) {
        fPlanItemInfo = info;
        fGroupId = groupId;
    }

    public AbstractPlanResolveHelper.PlanItemInfo planItemInfo() {
        return fPlanItemInfo;

    }

    void setNestedTopLevelItem() {
        fNestedTopLevelItem = true;
    }

    boolean isNestedTopLevelItem() {
        return fNestedTopLevelItem;
    }

    /**
     * A node with no parents is always top level; a node with parents counts as top level only
     * after setNestedTopLevelItem. For example, a node with one parent and the flag unset returns
     * false.
     */
    boolean isTopLevelItem() {
        if (!fNestedTopLevelItem && !fParents.isEmpty()) {
            return false;
        }
        return true;
    }

    void setIncluded() {
        fIncluded = true;
    }

    boolean isIncluded() {
        return fIncluded;
    }

    /**
     * Keeps the two directions consistent: after this call the parent's getChildren contains this
     * node. This is why addChild is private.
     */
    void addParent(PlanItemInfoNode parentNode) {
        fParents.add(parentNode);
        parentNode.addChild(this);
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter this node's links.
     */
    List<PlanItemInfoNode> getParents() {
        return fParents;
    }

    private void addChild(PlanItemInfoNode childNode) {
        fChildren.add(childNode);
    }

    List<PlanItemInfoNode> getChildren() {
        return fChildren;
    }

    public String groupId() {
        return fGroupId;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Parents and children are shown only as counts, so printing a node never walks the graph.
        sb.append(" NestedTopLevelItem=").append(fNestedTopLevelItem).append("' fIncluded=").append(fIncluded).append(
                "' fGroupId: ").append(fGroupId).append("' fParents=").append(fParents.size()).append(
                "' fChildren=").append(fChildren.size()).append("\n").append("fPlanItemInfo: ").append(
                fPlanItemInfo).append("\n");
        return sb.toString();
    }

}
