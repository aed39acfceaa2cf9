/*
 * Serializes the parent plan items of a plan's work items as one item collection. serialize asks
 * the context for the plan's resolver and fetches the plan items. It then has the resolver find
 * their parents, and serializeParents adds one serialized entry per parent to the collection DTO
 * from the base class. The two public entry points take either plan item infos or work item
 * handles and both end in serializeParents, so a caller that already holds a resolver can skip the
 * full plan fetch. The collection's id is derived lazily from the plan's UUID.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.internal.Flags;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemCollectionDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper.PlanItemInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.net.URL;
import java.util.Collection;

public class AllParentsSerializable extends AbstractUIItemSerializable<ItemType, UIItemCollectionDTO>
{

	/**
	 * Cached collection id. It stays null until the first getItemId call fills it.
	 */
	private String fItemId;
	private final IIterationPlanRecordHandle fPlanHandle;

	public AllParentsSerializable(WebUISerializationContext cx, IIterationPlanRecordHandle planHandle) throws TeamRepositoryException {
		super(ItemType.WorkItem);
		fItemId = null;
		this.fPlanHandle = planHandle;
	}

	@Override
	public String getItemId() {
		if (this.fItemId == null) {
			// The id combines the plan record's UUID with a fixed parent-link source path. Each
			// plan therefore yields one id, which later calls reuse.
			fItemId = CombinedIdentifier.of(fPlanHandle.getItemId().getUuidValue(), "planning/source/com.ibm.team.workitem.linktype.parentworkitem"); //$NON-NLS-1$
		}
		return fItemId;
	}

	@Override
	public String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		// The label is the enum name of getItemType(), so it reads ItemCollection.
		return getItemType().name();
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return null;
	}

	@Override
	public String getStateId() {
		return null;
	}

	@Override
	public ItemType getItemType()
	{
		return ItemType.ItemCollection;
	}

	@Override
	public UIItemCollectionDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		final AbstractPlanResolveHelper planResolver = cx.getPlanResolver(this.fPlanHandle);
		final Collection<PlanItemInfo> planItems = planResolver.fetchPlanItems2();
		// Passes 66 as the flag. In serializeParents, Flags.isNotSet(flag, 1) uses this value to
		// choose the per-parent flag.
		return serializeParentsFromPlanItemInfos(cx, planItems, planResolver, 66);
	}

	/**
	 * Serializes the parents of the given plan items.
	 *
	 * @param cx current serialization context
	 * @param planItems plan items whose parents are serialized
	 * @param planResolver helper object
	 * @param flag serialization flags
	 * @return collection of the parent plan items
	 * @throws TeamRepositoryException exception
	 */
	public UIItemCollectionDTO serializeParentsFromPlanItemInfos(final WebUISerializationContext cx, final Collection<PlanItemInfo> planItems, final AbstractPlanResolveHelper planResolver, final int flag)
	throws TeamRepositoryException
	{
		// The resolver works out the parents; this method only hands them on to serializeParents.
		final Collection<PlanItemInfo> parents = planResolver.fetchParentsForPlanItemInfos(planItems);

		return serializeParents(cx, parents, flag);
	}

	public UIItemCollectionDTO serializeParentsFromWorkItemHandles(final WebUISerializationContext cx, final Collection<IWorkItemHandle> planItems, final AbstractPlanResolveHelper planResolver, final int flag)
	throws TeamRepositoryException
	{
		// Same path as the method above, except that the resolver starts from work item handles
		// instead of plan item infos.
		final Collection<PlanItemInfo> parents = planResolver.fetchParentsForPlanItems(planItems);

		return serializeParents(cx, parents, flag);
	}

	public UIItemCollectionDTO serializeParents(final WebUISerializationContext cx, final Collection<PlanItemInfo> parents, final int flag)
	throws TeamRepositoryException
	{
		// Parents are appended to the DTO returned by the base serialize, in the iteration order
		// of the given collection. An empty collection yields the base DTO with no added items.
		UIItemCollectionDTO result = super.serialize(cx);

		for(PlanItemInfo planItemInfo: parents) {
			// Each parent is serialized with 66 when Flags.isNotSet(flag, 1) holds, and with 1
			// otherwise.
			result.getItems().add(cx.getSerializer().planItemInfo(planItemInfo, Flags.isNotSet(flag, 1) ? 66 : 1));
		}

		return result;
	}

	@Override
	protected UIItemCollectionDTO createDTO()
	{
		return RestFactory.eINSTANCE.createUIItemCollectionDTO();
	}

}
