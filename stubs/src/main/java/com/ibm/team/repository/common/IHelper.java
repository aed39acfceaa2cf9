// Stand-in for the team platform's helper: a value that items hold (stored content is one).
package com.ibm.team.repository.common;

public interface IHelper {
}
