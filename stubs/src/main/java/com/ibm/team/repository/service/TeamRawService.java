// Stand-in for the team platform's base class of services that handle their HTTP requests themselves.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class TeamRawService extends AbstractService implements ITeamRestService {

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}
}
