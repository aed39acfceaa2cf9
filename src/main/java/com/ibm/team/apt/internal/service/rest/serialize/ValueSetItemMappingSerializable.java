/*
 * Serializes one mapping for an attribute: a key item and the collection of values allowed for it,
 * wrapped as a single MappingEntryDTO inside a UIItemMappingDTO. The combined identifier joins the
 * attribute UUID and the key UUID, so the same attribute and key always yield the same identifier.
 * The state id is generated per instance, so two instances for the same pair share an identifier
 * but report different state ids. No label or icon is provided.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.MappingEntryDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.UIItemMappingDTO;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IAttributeHandle;

import java.net.URL;
import java.util.Collection;

public class ValueSetItemMappingSerializable extends AbstractItemMappingSerialzable<IItemHandle> {

	private final IItemHandle fKeyHandle;
	private final Collection<?> fValues;
	private final UUID fStateId; 

	/**
	 * Target is the attribute, keyHandle the mapping key, and values are written out in the
	 * collection's iteration order.
	 */
	public ValueSetItemMappingSerializable(IAttributeHandle target, IItemHandle keyHandle, Collection<?> values) {
		super(target);
		fKeyHandle = keyHandle;
		fValues = values;
		// a new state id for each instance:
		fStateId = UUID.generate();
	}
	
	@Override
	public String getCombinedIdentifier() {
		return CombinedIdentifier.of(
			new Object[] {
				fTarget.getItemId().getUuidValue(),
				fKeyHandle.getItemId().getUuidValue()
			}
		);
	}
	
	@Override
	public String getStateId() {
		return fStateId.getUuidValue();
	}
	
	@Override
	public UIItemMappingDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		UIItemMappingDTO result = super.serialize(cx);
		MappingEntryDTO entry = RestFactory.eINSTANCE.createMappingEntryDTO();
		entry.setKey(cx.getSerializer().item(fKeyHandle, 2));
		// Values that are item handles become serialized references; any other value is written
		// with String.valueOf, so a null element becomes the string "null".
		for (Object value : fValues) {
			if (value instanceof IItemHandle) {
				entry.getValues().add(cx.getSerializer().item((IItemHandle) value, 2));
			} else {
				entry.getValues().add(String.valueOf(value));
			}
		}
		// Exactly one entry is added to the mapping list per serialization.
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
