// Stand-in for the work item component's marker of enumeration literals (the type of literal identifiers).
package com.ibm.team.workitem.common.model;

public interface ILiteral {
}
