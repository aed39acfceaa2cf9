/*
 * Serializes one literal of a work item enumeration attribute within a project area, adding the
 * literal's position in its enumeration and its literal identifier. The project-area-local id
 * pairs the attribute identifier with the literal identifier, so the id is scoped to the attribute
 * as well as the literal.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.EnumerationElementDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;

public class EnumerationLiteralSerializable extends AbstractProjectAreaUIItemSerializable<ILiteral, EnumerationElementDTO> {

	private final IAttribute fAttribute;
	private final IEnumeration<? extends ILiteral> fEnumeration;

	public EnumerationLiteralSerializable(ILiteral target, IEnumeration<? extends ILiteral> enumeration, WebUISerializationContext cx,
			IAttribute attribute) throws TeamRepositoryException {
		// The attribute supplies the project area passed to the superclass, so it must not be
		// null.
		super(target, cx, attribute.getProjectArea());
		fAttribute= attribute;
		fEnumeration = enumeration;
	}

	@Override
	public String getProjectAreaLocalId() {
		return CombinedIdentifier.of(fAttribute.getIdentifier(), fTarget.getIdentifier2().getStringIdentifier());
	}

	@Override
	public ItemType getItemType() {
		return ItemType.EnumerationElement;
	}

	@Override
	public EnumerationElementDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		EnumerationElementDTO result= super.serialize(cx);

		// The sequence value is the literal's index in the enumeration's literal list, found with
		// indexOf; for example, the third literal gives 2, and a literal missing from that list
		// gives -1.
		result.setSequenceValue(fEnumeration.getEnumerationLiterals().indexOf(fTarget));
		result.setLiteralIdentifier(fTarget.getIdentifier2().getStringIdentifier());

		return result;
	}

	@Override
	protected EnumerationElementDTO createDTO() {
		return RestFactory.eINSTANCE.createEnumerationElementDTO();
	}
}
