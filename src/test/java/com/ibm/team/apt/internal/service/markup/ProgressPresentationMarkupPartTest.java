/*
 * Requests the progress part of work item 4's presentation over HTTP in several contexts and
 * checks the HTML it returns. Web and print must render the same bar, texts and style entries,
 * while any other context gets only a placeholder comment and no head entries.
 */
package com.ibm.team.apt.internal.service.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.TestServer;

/**
 * The progress part of story 4's presentation. Its child, defect 7, is estimated at 2 hours,
 * 1 of them spent; the story has no estimate of its own.
 */
public class ProgressPresentationMarkupPartTest {

	/**
	 * A non-200 status fails with the response text as the message before parsing.
	 */
	private static JsonNode part(String context) throws Exception {
		TestServer.Response response = TestServer.get("workitem/presentation?id=4&part=com.ibm.team.apt.kind.internal.progress&context=" + context);
		assertEquals(response.text(), 200, response.status);
		return new ObjectMapper().readTree(response.body);
	}

	@Test
	public void barAndTextsInWebAndPrint() throws Exception {
		for (String context : new String[] { "web", "print" }) {
			JsonNode part = part(context);
			assertEquals("Progress", part.get("name").asText());
			String content = part.get("content").asText();
			// The title follows from defect 7: 1 hour spent of its 2 estimated is 1 of 2 h, 50%.
			assertTrue(content, content.startsWith("<div style=\"margin-left: 19px;\"><div class=\"aptProgressBar\" title=\"1 of 2 h (50%)\">"));
			// Both open items counted carry estimates, hence 2 of 2 and 100%.
			assertTrue(content, content.endsWith("1 of 2 h (50%) 2 of 2 open items estimated (100%)</div>"));
			assertTrue(part.get("head").toString().contains(".aptProgressBar"));
		}
	}

	@Test
	public void otherContextGetsOnlyTheMarker() throws Exception {
		JsonNode part = part("rcp");
		assertEquals("<div style=\"margin-left: 19px;\"><!-- clientMarkupPresentationOverride:com.ibm.team.apt.kind.internal.progress --></div>", part.get("content").asText());
		// The placeholder comes without any head entries.
		assertEquals(0, part.get("head").size());
	}
}
