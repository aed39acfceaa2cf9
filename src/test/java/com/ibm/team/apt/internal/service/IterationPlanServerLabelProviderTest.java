/*
 * Parses label-service responses as JSON and checks three things: a plan's text and icon, the
 * longer text requested with hint=2, and the display value of a work item attribute.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.TestServer;

/** Labels of a plan and of a work item attribute's value through the label service. */
public class IterationPlanServerLabelProviderTest {

	private static JsonNode label(String query) throws Exception {
		// The status is not checked here. An error body without a "text" field ends in a
		// NullPointerException at get("text").asText() in the callers.
		return new ObjectMapper().readTree(TestServer.get("label?" + query).body);
	}

	@Test
	public void planTextHintAndIcon() throws Exception {
		JsonNode plan = label("itemId=_sampleSprint1Plan00000&type=com.ibm.team.apt.IterationPlanRecord");
		assertEquals("Sprint 1 Plan", plan.get("text").asText());
		assertTrue(plan.get("imageUrl").asText().endsWith("icons/obj16/plantype_sprint.gif"));
		// With hint=2 the iteration name is added in parentheses, so "Sprint 1 Plan" becomes
		// "Sprint 1 Plan (Sprint 1)".
		assertEquals("Sprint 1 Plan (Sprint 1)", label("itemId=_sampleSprint1Plan00000&type=com.ibm.team.apt.IterationPlanRecord&hint=2").get("text").asText());
	}

	@Test
	public void workItemAttributeValue() throws Exception {
		// The stored value of internalPriority on work item 1 comes back as its display text.
		assertEquals("High", label("workItem=1&attribute=internalPriority").get("text").asText());
	}
}
