/*
 * Reads each work item row into a PlanItemInfoNode for plan resolution. select fixes the order of
 * the query columns. createWorkItemInfo reads the row by those same positions, and the group
 * column comes last and is added only when the group id provider supplies one. addIncludes keeps
 * an array of work item UUIDs, which updatePredicate then adds to the query filter. For the filter
 * to apply, addIncludes must be called before updatePredicate.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.internal.query.InListArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlanItemInfoNodeSelector implements ISelector<PlanItemInfoNode>
{

    GroupIdProviderFactory.IGroupIdProvider fGroupIdProvider;

    /**
     * Null means no restriction; set only through addIncludes.
     */
    UUID[] fIncludeWorkItems;

    public PlanItemInfoNodeSelector(GroupIdProviderFactory.IGroupIdProvider groupIdProvider)
    {
        fGroupIdProvider = groupIdProvider;
    }

    @Override
    public void select(IDataQuery query, BaseWorkItemQueryModel.WorkItemQueryModel model)
    {
        // The order here fixes the column indices read in createWorkItemInfo: 0 item id, 1 state
        // id, 2 summary, 3 id, 4 project area id, 5 internal state, 6 type, and 7 the optional
        // group column.
        List<ISelectionElement> selection = new ArrayList<ISelectionElement>();
        selection.add(model.itemId());
        selection.add(model.stateId());
        selection.add(model.summary());
        selection.add(model.id());
        selection.add(model.projectArea().itemId());
        selection.add(model.internalState());
        selection.add(model.workItemType());

        // Added last so that the fixed columns keep their indices whether or not a group column
        // exists.
        ISelectionElement groupSelector = fGroupIdProvider.getSelectionElement(model);
        if (groupSelector != null)
        {
            selection.add(groupSelector);
        }

        query.select(selection.toArray(new ISelectionElement[selection.size()]));
    }

    @Override
    public PlanItemInfoNode createWorkItemInfo(IDataRow row)
    {
        // A row with no project area yields null rather than a node.
        UUID projectAreaUUID = row.getUUID(4);
        if (projectAreaUUID == null)
        {
            return null;
        }

        // The handle is built from both the item id (column 0) and the state id (column 1), so it
        // points at the exact state read.
        IWorkItemHandle handle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(row.getUUID(0), row.getUUID(1));
        String summary = row.getString(2);
        int id = row.getInt(3);
        // The project area handle gets a null state id, so it refers to the item without a
        // specific state.
        IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(projectAreaUUID,
                null);
        Identifier<IState> state = Identifier.create(IState.class, row.getString(5));
        String workItemType = row.getString(6);

        // The provider receives the row and column 7 and decides how to read it, including when
        // select added no group column.
        String groupId = fGroupIdProvider.getGroupId(row, 7);

        return new PlanItemInfoNode(new AbstractPlanResolveHelper.PlanItemInfo(handle, summary, id, projectArea, state,
                workItemType), groupId);
    }

    @Override
    public IPredicate updatePredicate(IPredicate predicate, List<Object> params,
            BaseWorkItemQueryModel.WorkItemQueryModel model)
    {
        if (fIncludeWorkItems != null)
        {
            // The raw InListArrayAdapter wraps the whole array and matches item ids with
            // _inLargeList, then ANDs that test onto the caller's predicate.
            InListArrayAdapter<UUID> includedItems = new InListArrayAdapter(fIncludeWorkItems);
            IPredicate inIncludedItems = model.itemId()._inLargeList(includedItems);
            predicate = predicate._and(inIncludedItems);
        }
        return predicate;
    }

    /**
     * Replaces any earlier array rather than merging with it; passing null turns the filter off
     * again.
     */
    public void addIncludes(UUID[] includedWorkItems)
    {
        fIncludeWorkItems = includedWorkItems;
    }
}
