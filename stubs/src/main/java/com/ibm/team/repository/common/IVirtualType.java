// Stand-in for the team platform's type of virtual objects.
package com.ibm.team.repository.common;

public interface IVirtualType {
}
