/*
 * Serializes one mapping entry that pairs a key item with a collection of values for an attribute.
 * The key and each item value become item references at level 1, and any other value becomes its
 * string form.
 */
package com.ibm.team.apt.internal.service.rest.serialize.meta;

import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.MappingEntryDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemMappingDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemMappingSerialzable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IAttributeHandle;

import java.net.URL;
import java.util.Collection;

/**
 * Serializer for a mapping to show the values of a certain value
 * 
 */
public class ValueSetItemMappingSerializable extends AbstractItemMappingSerialzable<IItemHandle> {

    private final IItemHandle fKeyHandle;
    private final Collection<?> fValues;
    private final UUID fStateId;

    public ValueSetItemMappingSerializable(IAttributeHandle target, IItemHandle keyHandle, Collection<?> values) {
        super(target);
        fKeyHandle = keyHandle;
        fValues = values;
        // A new UUID per instance, so two instances built from the same input still report
        // different state ids.
        fStateId = UUID.generate();
    }

    @Override
    public String getCombinedIdentifier() {
        // Joins the attribute's id and the key item's id, so the identifier differs for each
        // attribute and key pair.
        return CombinedIdentifier.of(fTarget.getItemId().getUuidValue(), fKeyHandle.getItemId().getUuidValue());
    }

    @Override
    public String getStateId() {
        return fStateId.getUuidValue();
    }

    @Override
    public UIItemMappingDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        UIItemMappingDTO result = super.serialize(cx);

        MappingEntryDTO entry = RestFactory.eINSTANCE.createMappingEntryDTO();
        entry.setKey(cx.getSerializer().item(fKeyHandle, 1));
        for (Object value : fValues) {
            if (value instanceof IItemHandle) {
                entry.getValues().add(
                        cx.getSerializer().item((IItemHandle) value, 1));
            } else {
                // Non-item values are added as text: a null value becomes the string "null"
                // through String.valueOf, and a number such as 42 becomes "42".
                entry.getValues().add(String.valueOf(value));
            }
        }
        // Exactly one entry is added per serialize call, holding every value in the collection's
        // iteration order.
        result.getMappings().add(entry);

        return result;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return null;
    }

}
