// Stand-in for the team platform's virtual object: one that a CRUD service serves without being a stored item.
package com.ibm.team.repository.common;

public interface IVirtual {
}
