// Stand-in for the work item component's enumeration literal (also the type of literal identifiers).
package com.ibm.team.workitem.common.model;

public interface ILiteral {

	Identifier<? extends ILiteral> getIdentifier2();

	/** The literal's label. */
	String getName();
}
