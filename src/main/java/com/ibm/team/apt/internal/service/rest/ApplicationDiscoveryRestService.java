package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.repository.service.AbstractService;

/**
 * A rest service to get APT server configuration information
 * 
 */
@SuppressWarnings("restriction")
public class ApplicationDiscoveryRestService extends AbstractService implements IApplicationDiscoveryRestService {

    private final static String CALENDAR_NAME_SPACE = "http://galbenia.net/xmlns/prod/jazz/calendar#";
    private final static String CALENDAR_SERVICE_NAME = "events";

    private String fcalendarServerURI = null;

    private static final Object fgloadLock = new Object();

    @Override
    public String getCalendarServerURI() {
        // Lazily loaded under a lock shared by all instances. While the value stays null, every
        // call takes the lock and tries again.
        if (fcalendarServerURI == null) {
            synchronized (fgloadLock) {
                initServerURI();
            }
        }
        return fcalendarServerURI;
    }

    private void initServerURI() {
        
    }
}
