/*
 * Gives all web UI serializables an identity based on item type and item id, so that equal
 * references land in the same hash bucket. equals and hashCode read the same two values, which
 * keeps hashed collections consistent.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.service.serialize.ISerializable;

/**
 * A serializable of the web UI. Two serializables are equal when they name the same item (item
 * type and item id), so that the references that the serializer collects merge per item and
 * each referenced item is built once.
 * 
 * @param <D> the DTO type built
 */
public abstract class AbstractWebUISerializable<D> implements ISerializable<String, D, WebUISerializationContext> {

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AbstractWebUISerializable)) {
            return false;
        }
        AbstractWebUISerializable<?> serializable = (AbstractWebUISerializable<?>) other;
        // Item types are compared by reference. Ids go through String.valueOf, so two null ids
        // both become "null" and compare equal instead of throwing.
        return getItemType() == serializable.getItemType() && String.valueOf(getItemId()).equals(String.valueOf(serializable.getItemId()));
    }

    @Override
    public int hashCode() {
        // Uses the same two values as equals, so equal serializables always have equal hash codes,
        // as HashMap and HashSet require.
        return 31 * getItemType().hashCode() + String.valueOf(getItemId()).hashCode();
    }
}
