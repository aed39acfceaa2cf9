/*
 * Serializes one literal of an enumeration attribute. The attribute is kept alongside the literal
 * because both the item id and the sequence value depend on it. serialize resolves the attribute's
 * enumeration and stores the literal's position in that enumeration's literal list, plus the
 * literal's string identifier.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.EnumerationElementDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;

import org.eclipse.core.runtime.NullProgressMonitor;

public class EnumerationLiteralSerializable extends AbstractUIItemSerializable<ILiteral, EnumerationElementDTO> {

	private final IAttribute fAttribute;

	public EnumerationLiteralSerializable(ILiteral target, IAttribute attribute) {
		super(target);
		fAttribute= attribute;
	}

	@Override
	public EnumerationElementDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		EnumerationElementDTO result= super.serialize(cx);
		
		IEnumeration<? extends ILiteral> enumeration= cx.getWorkItemService().resolveEnumeration(fAttribute, new NullProgressMonitor());
		// indexOf gives the zero-based position, for example 2 for the third literal, and -1 when
		// the literal is not in the resolved list.
		result.setSequenceValue(enumeration.getEnumerationLiterals().indexOf(fTarget));
		result.setLiteralIdentifier(fTarget.getIdentifier2().getStringIdentifier());
		
		return result;
	}
	
	public String getItemId() {
		// The id is the attribute identifier, a slash, then the literal identifier. For example,
		// attribute priority with literal high gives priority/high.
		return new StringBuilder().append(fAttribute.getIdentifier()).append('/').append(fTarget.getIdentifier2().getStringIdentifier()).toString();
	}
	
	public String getStateId() {
		return null;
	}
	
	public ItemType getItemType() {
		return ItemType.EnumerationElement;
	}
	
	@Override
	protected EnumerationElementDTO createDTO() {
		return RestFactory.eINSTANCE.createEnumerationElementDTO();
	}

}
