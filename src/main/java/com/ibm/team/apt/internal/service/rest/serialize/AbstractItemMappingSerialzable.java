/*
 * Serializes a mapping rooted at the wrapped item handle into a UIItemMappingDTO. Subclasses
 * supply the combined identifier, which is used unchanged as the item id. The item type is fixed
 * to ItemMapping and the state id is null, so the written DTO carries no state id.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemHierarchyDTO;
import com.ibm.team.apt.internal.common.rest.dto.UIItemMappingDTO;
import com.ibm.team.repository.common.IItemHandle;

/**
 * Serialize item mappings.
 *
 * @param <T> Root handle type
 * 
 */
public abstract class AbstractItemMappingSerialzable<T extends IItemHandle> extends AbstractItemUIItemSerializable<T, UIItemMappingDTO> {

    public static final Object RESOLVE_HIERARCHY = "resolveHierarchy"; //$NON-NLS-1$

    public AbstractItemMappingSerialzable(T target) {
        super(target);
    }

    public abstract String getCombinedIdentifier();
    
    @Override
    public String getItemId() {
        return getCombinedIdentifier();
    }

    @Override
    public String getStateId() {
        return null;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.ItemMapping;
    }

    @Override
    protected UIItemMappingDTO createDTO() {
        return RestFactory.eINSTANCE.createUIItemMappingDTO();
    }

    protected int resolveHierarchy(WebUISerializationContext cx) {
        final Object resolveHierarchy = cx.getOption(UIItemHierarchyDTO.class, RESOLVE_HIERARCHY);
        // The option is looked up under the hierarchy DTO class key; any non-null value gives 2,
        // and its absence gives 1.
        return resolveHierarchy != null ? 2 : 1;
    }

}
