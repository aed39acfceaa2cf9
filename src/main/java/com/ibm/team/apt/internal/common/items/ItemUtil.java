/*
 * Gives the kind of a repository item type or of a planning configuration element.
 * getItemType(IItemType) converts the type's serialized id to an ItemType; getItemType(Object)
 * sends item types there and matches every other element against the interfaces in KINDS in
 * insertion order. The map is filled once in the static block and only read afterwards.
 */
package com.ibm.team.apt.internal.common.items;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.ISchedulerDescription;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.service.rest.helper.SerializeHelper;
import com.ibm.team.repository.common.IItemType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kind (ItemType) of repository item types and of planning configuration elements.
 */
public final class ItemUtil {

	/** The kinds of the configuration elements, the first matching interface wins. */
	private static final Map<Class<?>, ItemType> KINDS = new LinkedHashMap<Class<?>, ItemType>();

	static {
		// Insertion order is the matching order: an element that implements both
		// IAttributeDefinitionDescriptor and IPlanType gets PlanningAttributeDesc.
		KINDS.put(IAttributeDefinitionDescriptor.class, ItemType.PlanningAttributeDesc);
		KINDS.put(IPlanModeDescription.class, ItemType.PlanModeDesc);
		KINDS.put(IPlanType.class, ItemType.PlanTypeDesc);
		KINDS.put(IViewModeDescription.class, ItemType.ViewModeDesc);
		KINDS.put(IGroupModeDescription.class, ItemType.GroupModeDesc);
		KINDS.put(ISortModeDescription.class, ItemType.SortModeDesc);
		KINDS.put(IFilterDescription.class, ItemType.FilterDesc);
		KINDS.put(IPlanCheckDescription.class, ItemType.PlanCheckDesc);
		KINDS.put(ISchedulerDescription.class, ItemType.SchedulerDesc);
	}

	private ItemUtil() {
	}

	/** The kind of the items of the type, or $UNKNOWN. */
	public static ItemType getItemType(IItemType itemType) {
		// The kind is looked up by the id that SerializeHelper gives the item type.
		return ItemType.fromString(SerializeHelper.itemTypeId(itemType));
	}

	/** The kind of the configuration element, or null when it has none. */
	public static ItemType getItemType(Object element) {
		// Item types go to the lookup by id, so they never match against KINDS.
		if (element instanceof IItemType) {
			return getItemType((IItemType) element);
		}
		for (Map.Entry<Class<?>, ItemType> kind : KINDS.entrySet()) {
			// isInstance is false for null, so a null element gives null.
			if (kind.getKey().isInstance(element)) {
				return kind.getValue();
			}
		}
		return null;
	}
}
