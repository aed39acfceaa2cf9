/*
 * Declares a REST service type that adds no methods beyond ITeamRestService.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IMemberPhotoService extends ITeamRestService {

}
