/*
 * Tries to close story 4 without an estimate and expects the advisor to stop the save with a 409
 * problem, which names the estimate attribute and the item. The same save without the state change
 * goes through. The second test calls RequiredEstimatesManager directly: item 5 needs only
 * "duration", and item 9 needs none.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import standin.TestServer;
import standin.TestServer.Response;
import standin.WorkItemServer;

/** The required estimate of a story being closed, as the work item save runs the advisor. */
public class RequiredEstimatesPropertyAdvisorTest {

	@Test
	public void closedStoryNeedsItsEstimate() throws Exception {
		// Setting internalState to done is what triggers the check. Item 4 has no estimate, so the
		// save is refused.
		Response stopped = TestServer.request("POST", "workitem/save", "id=4&internalState=done&summary=Show+the+team+load");
		assertEquals(409, stopped.status);
		JsonNode problem = new ObjectMapper().readTree(stopped.body).get("problems").get(0);
		assertEquals(RequiredEstimatesPropertyAdvisor.ID, problem.get("advisor").asText());
		assertEquals("duration", problem.get("attribute").asText());
		// The summary quotes the attribute's display name, "Estimate", while the attribute field
		// holds its id, "duration".
		assertEquals("Missing required estimate \"Estimate\"", problem.get("summary").asText());
		// The spaces around 4 keep the check from matching other numbers that contain that digit,
		// such as 14 or 40.
		assertTrue(problem.get("description").asText().contains(" of 4 "));

		// Without internalState the item keeps its current state, so the rejected close above left
		// nothing changed.
		Response saved = TestServer.request("POST", "workitem/save", "id=4&summary=Show+the+team+load");
		assertEquals(200, saved.status); // in progress, it saves without an estimate
		assertEquals("inProgress", new ObjectMapper().readTree(saved.body).get("internalState").asText());
	}

	@Test
	public void managerFindsTheEstimatesOfTheType() throws Exception {
		// The service is cast to the test server's WorkItemServer to reach findWorkItem by number.
		WorkItemServer server = (WorkItemServer) TestServer.get().getService(IWorkItemServer.class);
		RequiredEstimatesManager manager = new RequiredEstimatesManager(TestServer.get().getService(IAuditableCommon.class));
		// The result is compared as a set, so the order and duplicates of the returned collection
		// do not matter.
		assertEquals(Collections.singleton("duration"), new HashSet<String>(manager.findRequiredEstimates(server.findWorkItem(5), null)));
		assertTrue(manager.findRequiredEstimates(server.findWorkItem(9), null).isEmpty());
	}
}
