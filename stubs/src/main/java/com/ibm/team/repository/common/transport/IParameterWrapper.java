// Stand-in for the team platform's marker of a REST operation's parameters: request parameters fill its public fields.
package com.ibm.team.repository.common.transport;

public interface IParameterWrapper {
}
