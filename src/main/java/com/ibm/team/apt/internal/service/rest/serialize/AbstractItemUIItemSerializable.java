package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;
import com.ibm.team.apt.internal.service.rest.helper.SerializeHelper;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Write header:
 * 
 * <ul>
 * <li>{@link UIItemDTO#setItemId(String)}</li>
 * <li>{@link UIItemDTO#setItemType(String)}</li>
 * </ul>
 * 
 * @param <T> Item type handled
 * @param <D> {@link UIItemDTO} type consumed
 * 
 */
public abstract class AbstractItemUIItemSerializable<T extends IItemHandle, D extends UIItemDTO> extends AbstractUIItemSerializable<T, D> {

    public AbstractItemUIItemSerializable(T target) {
        super(target);
    }

    public T getItemHandle() {
        return fTarget;
    }

    @Override
    public String getItemId() {
        // The target must be non-null; the id is its handle's UUID.
        return fTarget.getItemId().getUuidValue();
    }

    @Override
    public String getStateId() {
        // A handle with no state id yields a null state id rather than failing.
        return fTarget.getStateId() != null ? fTarget.getStateId().getUuidValue() : null;
    }

    @Override
    public ItemType getItemType() {
        String value = SerializeHelper.itemTypeId(fTarget.getItemType());
        return ItemType.fromString(value);
    }

    @Override
    public D serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        D result = super.serialize(cx);
        // Both locations are added after the base header is filled, and each only when a subclass
        // opts in.
        if (includeItemLocation()) {
            Location itemLocation = Location.itemLocation(fTarget, cx.getRepositoryUrl());
            result.setItemLocation(itemLocation.toAbsoluteUri().toString());
        }
        if (includeNamedLocation()) {
            // the named location needs the fetched item, so only fetch it when requested
            IItem item = cx.fetchItems(Collections.singletonList(fTarget), getProperties()).get(0);
            Location namedLocation = Location.namedLocation(item, cx.getRepositoryUrl());
            result.setNamedLocation(namedLocation.toAbsoluteUri().toString());
        }
        return result;
    }

    /**
     * Optimization: instead of loading the entire item, only load a subset of its properties.
     * @return returns the property IDs or returns {@code null} to fetch the complete item.
     */
    public String[] getProperties() {
        // subclasses to provide properties
        return null;
    }

    public static String[] getProcessPropertiesFromIds(Class<?> clazz, String... ids) {
        // Same as passing null extra properties: only the mapped ids are returned.
        return getProcessPropertiesFromIds(clazz, null, ids);
    }

    public static String[] getProcessPropertiesFromIds(Class<?> clazz, String[] properties, String... ids) {
        // A HashSet collapses duplicates between properties and ids. The returned array has no
        // defined order.
        final Set<String> result = properties != null ? new HashSet<String>(Arrays.asList(properties)) : new HashSet<String>();
        for (int idx = 0; idx < ids.length; idx++) {
            String givenId = ids[idx];
            String procId = ProcessCommon.getPropertyName(clazz, givenId);
            // An id with no process property name is kept unchanged.
            result.add(procId != null ? procId : givenId);
        }
        return result.toArray(new String[0]);
    }
    
    /**
     * Off by default; subclasses override to add the item location.
     */
    protected boolean includeItemLocation() {
        return false;
    }

    /**
     * Off by default because enabling it costs a fetch in serialize().
     */
    protected boolean includeNamedLocation() {
        return false;
    }

}
