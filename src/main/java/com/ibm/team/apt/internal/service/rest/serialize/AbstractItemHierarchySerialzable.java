/*
 * Serializes a hierarchy whose root is the wrapped item handle into a UIItemHierarchyDTO. The item
 * id is built from the leaf type that subclasses supply plus the root's own type and UUID. The
 * item type is fixed to ItemHierarchy and the state id is left null.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.items.ItemUtil;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemHierarchyDTO;
import com.ibm.team.repository.common.IItemHandle;

/**
 * Serialize item hierarchies.
 *
 * @param <T> Root handle type
 * 
 */
public abstract class AbstractItemHierarchySerialzable<T extends IItemHandle> extends AbstractItemUIItemSerializable<T, UIItemHierarchyDTO> {

    public static final Object RESOLVE_HIERARCHY = "resolveHierarchy"; //$NON-NLS-1$

    public AbstractItemHierarchySerialzable(T target) {
        super(target);
    }

    public abstract ItemType getLeafItemType();

    public ItemType getRootItemType() {
        return ItemUtil.getItemType(fTarget.getItemType());
    }

    public String getRootItemId() {
        return fTarget.getItemId().getUuidValue();
    }

    @Override
    public String getItemId() {
        // Uses the ordinals of both item types, so reordering the ItemType constants changes every
        // hierarchy id produced.
        return CombinedIdentifier.of(getLeafItemType().ordinal(), getRootItemType().ordinal(), getRootItemId());
    }

    @Override
    public String getStateId() {
        return null;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.ItemHierarchy;
    }

    @Override
    protected UIItemHierarchyDTO createDTO() {
        return RestFactory.eINSTANCE.createUIItemHierarchyDTO();
    }

    protected int resolveHierarchy(WebUISerializationContext cx) {
        final Object resolveHierarchy = cx.getOption(UIItemHierarchyDTO.class, RESOLVE_HIERARCHY);
        // Yields 2 when the context holds any non-null value for this option under the hierarchy
        // DTO class, and 1 when it holds none.
        return resolveHierarchy != null ? 2 : 1;
    }

}
