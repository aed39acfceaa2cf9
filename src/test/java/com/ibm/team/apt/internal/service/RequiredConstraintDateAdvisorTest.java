/*
 * Saves work item 11 with a start-no-earlier-than constraint and no date, and expects 409 with one
 * problem from this advisor naming the constraint date attribute. The same constraint saves once a
 * date is given, and switching back to "as soon as possible" with an empty date also saves.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.TestServer;
import standin.TestServer.Response;

/** A scheduling constraint other than "as soon as possible" needs a constraint date. */
public class RequiredConstraintDateAdvisorTest {

	private static final String CONSTRAINT = "id=11&com.ibm.team.apt.attribute.constrainttype=constraintEnum.literal.snet";

	@Test
	public void constraintNeedsADate() throws Exception {
		Response stopped = TestServer.request("POST", "workitem/save", CONSTRAINT);
		assertEquals(409, stopped.status);
		// Only the first problem is read, so the check holds even if other advisors add more
		// problems after it.
		JsonNode problem = new ObjectMapper().readTree(stopped.body).get("problems").get(0);
		assertEquals(RequiredConstraintDateAdvisor.ID, problem.get("advisor").asText());
		assertEquals("com.ibm.team.apt.attribute.constraintdate", problem.get("attribute").asText());

		assertEquals(200, TestServer.request("POST", "workitem/save", CONSTRAINT + "&com.ibm.team.apt.attribute.constraintdate=2027-01-11").status);
		// This last save returns item 11 to "as soon as possible" and clears the date. It shows
		// that an empty date is accepted for that type.
		assertEquals(200, TestServer.request("POST", "workitem/save", "id=11&com.ibm.team.apt.attribute.constrainttype=constraintEnum.literal.asap&com.ibm.team.apt.attribute.constraintdate=").status);
	}
}
