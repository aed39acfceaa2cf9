/*
 * Finds the URI of the calendar events service in the server's rootservices document and keeps it
 * in an instance field. The lookup runs on the first getCalendarServerURI call and holds a static
 * lock while it runs. If parsing fails or no URI is found, the field stays null and a later call
 * tries again.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.repository.service.AbstractService;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A rest service to get APT server configuration information
 * 
 */
@SuppressWarnings("restriction")
public class ApplicationDiscoveryRestService extends AbstractService implements IApplicationDiscoveryRestService {

    private final static String CALENDAR_NAME_SPACE = "http://galbenia.net/xmlns/prod/jazz/calendar#";
    private final static String CALENDAR_SERVICE_NAME = "events";
    private final static String RDF_NAME_SPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$

    private String fcalendarServerURI = null;

    private static final Object fgloadLock = new Object();

    @Override
    public String getCalendarServerURI() {
        // Checked without the lock so that a cached URI comes back without synchronizing.
        if (fcalendarServerURI == null) {
            synchronized (fgloadLock) {
                initServerURI();
            }
        }
        return fcalendarServerURI;
    }

    /**
     * Reads the URI of the calendar's events service from the server's root services document.
     */
    private void initServerURI() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed so that getElementsByTagNameNS and getAttributeNS can
            // match elements and attributes by namespace.
            factory.setNamespaceAware(true);
            NodeList services = factory.newDocumentBuilder().parse(getPublicRepositoryURL() + "rootservices") //$NON-NLS-1$
                    .getElementsByTagNameNS(CALENDAR_NAME_SPACE, CALENDAR_SERVICE_NAME);
            if (services.getLength() > 0) {
                String uri = ((Element) services.item(0)).getAttributeNS(RDF_NAME_SPACE, "resource"); //$NON-NLS-1$
                // An empty attribute is stored as null, which matches the interface's null for an
                // unconfigured calendar server.
                fcalendarServerURI = uri.length() == 0 ? null : uri;
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so callers get null rather than an exception.
            APTServicePlugin.getDefault().log("Cannot read the root services document", e); //$NON-NLS-1$
        }
    }
}
