// Stand-in for the team platform's modelled REST service: getFoo answers GET .../foo, postFoo POST .../foo.
package com.ibm.team.repository.common.transport;

public interface ITeamModelledRestService extends ITeamRestService {
}
