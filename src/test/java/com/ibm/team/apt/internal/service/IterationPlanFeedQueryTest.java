/*
 * Changes the summaries of work items 2 and 5, reads the feed of one plan, and checks that only
 * item 2's change is listed. It then restores both summaries. It also checks the errors for a
 * request without itemId (500 with its message) and for an id that names no plan (404).
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.TestServer;

/** The feed of a plan lists the changes of its work items; requests without one plan id fail. */
public class IterationPlanFeedQueryTest {

	private static final String FEED = "feed/iterationPlanFeed";

	private static void saveSummary(int id, String summary) throws Exception {
		// Any status other than 200 fails the test right away, before the feed is read.
		assertEquals(200, TestServer.request("POST", "workitem/save", "id=" + id + "&summary=" + summary).status);
	}

	@Test
	public void workItemChangesOfThePlan() throws Exception {
		saveSummary(2, "Set up the build server");
		saveSummary(5, "Export a plan to a file");
		// The finally block restores both summaries even when an assertion fails, so the items
		// keep their sample text.
		try {
			String feed = TestServer.get(FEED + "?itemId=_sampleSprint1Plan00000").text();
			assertTrue(feed.contains("\"title\":\"Work item 2 changed: Set up the build server\""));
			assertFalse(feed.contains("Work item 5 changed"));
		} finally {
			saveSummary(2, "Set up the build");
			saveSummary(5, "Export a plan");
		}
		TestServer.Response none = TestServer.get(FEED);
		assertEquals(500, none.status);
		assertEquals("Exactly one iteration plan id must be supplied.", none.text());
		assertEquals(404, TestServer.get(FEED + "?itemId=_sampleNoPlan0000000000").status);
	}
}
