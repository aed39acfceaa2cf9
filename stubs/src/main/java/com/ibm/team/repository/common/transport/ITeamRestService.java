// Stand-in for the team platform's marker of a service that the server serves over HTTP.
package com.ibm.team.repository.common.transport;

public interface ITeamRestService {
}
