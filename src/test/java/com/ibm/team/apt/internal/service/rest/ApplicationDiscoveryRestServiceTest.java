/*
 * Checks that the calendar server URI service answers with the test server's calendar.events
 * setting as a JSON string, or with the JSON literal null when that setting is absent.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.TestServer;

/** The calendar server's URI from the server's root services document. */
public class ApplicationDiscoveryRestServiceTest {

	private static final String PATH = "service/com.ibm.team.apt.internal.service.rest.IApplicationDiscoveryRestService/calendarServerURI";

	@Test
	public void calendarServerURIFromRootServices() throws Exception {
		TestServer.get();
		TestServer.SETTINGS.remove("calendar.events");
		assertEquals("null", TestServer.get(PATH).text());
		TestServer.SETTINGS.setProperty("calendar.events", "http://calendar.example/events");
		try {
			assertEquals("\"http://calendar.example/events\"", TestServer.get(PATH).text());
		} finally {
			// Removing the setting in finally means tests that run later see no calendar URI, even
			// if the assertion above fails.
			TestServer.SETTINGS.remove("calendar.events");
		}
	}
}
