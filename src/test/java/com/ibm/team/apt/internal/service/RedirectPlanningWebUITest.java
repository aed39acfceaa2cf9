/*
 * Requests a plan's item URL with Accept text/html and expects a 302 redirect into the web UI
 * project page, with the view-plan action and the plan id in the fragment. The same request for a
 * work item's URL gets 404.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.TestServer;
import standin.TestServer.Response;

/** The item location of a plan leads a browser to the plan in the web UI. */
public class RedirectPlanningWebUITest {

	@Test
	public void planLocationRedirectsToTheWebUI() throws Exception {
		Response plan = TestServer.request("GET", "item/com.ibm.team.apt/IterationPlanRecord/_sampleSprint1Plan00000", null, "Accept", "text/html");
		assertEquals(302, plan.status);
		// The project name's space is encoded as %20 in the path. The action and the id travel
		// after "#", so the plan is selected on the browser side.
		assertTrue(plan.header("Location").endsWith("/web/projects/Sample%20Project#action=com.ibm.team.apt.viewPlan&id=_sampleSprint1Plan00000"));
		assertEquals(404, TestServer.request("GET", "item/com.ibm.team.workitem/WorkItem/_anyWorkItem00000000000", null, "Accept", "text/html").status);
	}
}
