/*
 * Requests the agile planning scripts of the sample project area, checks that two scripts arrive
 * with a separator between them, then replays the ETag to get 304 and omits the project area to
 * get 400.
 */
package com.ibm.team.apt.internal.service.scriptprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.TestServer;
import standin.TestServer.Response;

/** The web UI code that the sample's planning configuration names, with its ETag. */
public class ScriptProviderServiceTest {

	/**
	 * The scope is already in the query, so further parameters are appended with '&'.
	 */
	private static final String PATH = "service/com.ibm.team.apt.internal.service.scriptprovider.IScriptProviderService?scope=agilePlanning";

	@Test
	public void scriptsOfTheConfigurationWithETag() throws Exception {
		Response scripts = TestServer.get(PATH + "&projectAreaId=_sampleProjectAreaMain0");
		assertEquals(200, scripts.status);
		// The body is split at the separator line; exactly two parts means two scripts.
		String[] parts = scripts.text().split("\r\n\r\n--a1a1bf4aa1b34a2db01610882541df6b----\r\n\r\n");
		assertEquals(2, parts.length);
		assertTrue(parts[0].startsWith("// com.ibm.team.apt.sample.KanbanViewMode"));
		assertTrue(parts[1].endsWith("//@ sourceURL=com.ibm.team.apt.sample.TimelineViewMode"));
		String eTag = scripts.header("ETag");
		// Sending the ETag back in If-None-Match gives 304 Not Modified.
		assertEquals(304, TestServer.request("GET", PATH + "&projectAreaId=_sampleProjectAreaMain0", null, "If-None-Match", eTag).status);
		assertEquals(400, TestServer.get(PATH).status);
	}
}
