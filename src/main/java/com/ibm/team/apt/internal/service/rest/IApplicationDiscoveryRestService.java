package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Modelled REST service for server configuration. The calendar server URI may be null.
 */
public interface IApplicationDiscoveryRestService extends ITeamModelledRestService {
    /**
     * Get the URL of the calendar server
     * 
     * @return URL (aka URI) of the calendarServer or null if the calendarServer is not configured
     */
    public String getCalendarServerURI();
}
