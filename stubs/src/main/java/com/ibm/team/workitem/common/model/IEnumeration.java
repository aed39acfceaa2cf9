// Stand-in for the work item component's enumeration: the literals of an enumeration attribute type.
package com.ibm.team.workitem.common.model;

import java.util.List;

public interface IEnumeration<T extends ILiteral> {

	/** The literal of the identifier, or null. */
	T findEnumerationLiteral(Identifier<? extends ILiteral> identifier);

	/** The default literal, or null. */
	T findDefaultEnumerationLiteral();

	/** All literals, archived ones too, in their order. */
	List<T> getEnumerationLiterals();

	List<T> getEnumerationLiterals(boolean includeArchived);
}
