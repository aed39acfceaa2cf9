/*
 * Reads web/initialization, takes the entry keyed by PlanningWebUIInitializer's class name, and
 * checks four settings. Three keep their defaults and one is overridden by the server's settings.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.TestServer;

/** The web UI's start data, from plugin.xml's defaults and the server's settings. */
public class PlanningWebUIInitializerTest {

	@Test
	public void initializationDataFromDefaultsAndSettings() throws Exception {
		// The entry key is the class's fully qualified name, so moving or renaming the class
		// changes the key this lookup needs.
		JsonNode data = new ObjectMapper().readTree(TestServer.get("web/initialization").body)
				.get(PlanningWebUIInitializer.class.getName());
		assertEquals(true, data.get("fetchOutplacedChildrenOnDemand").asBoolean());
		assertEquals(false, data.get("fetchInplacedChildrenOnDemand").asBoolean());
		assertEquals(true, data.get("enableRestrictedPlanScope").asBoolean()); // overridden by the test server's settings
		assertEquals(50, data.get("planAttributeInitializationLoopTime").asInt());
	}
}
