/*
 * Tests the VS client plan service: paged plan search continued with a token, a plan's work items
 * filtered by owner, and the project configuration read from the process specification or from
 * defaults. get fetches one operation and requires status 200 before parsing; the checks that
 * expect errors call TestServer directly so they can read the status.
 */
package com.ibm.team.apt.internal.service.rest.stable;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.TestServer;
import standin.TestServer.Response;

/** The VS client's plan search, plan items and project configuration. */
public class VSClientPlanRestServiceTest {

	private static final String PATH = "service/com.ibm.team.apt.internal.service.rest.IVSClientPlanRestService/";

	private static JsonNode get(String query) throws Exception {
		Response response = TestServer.get(PATH + query);
		assertEquals(response.text(), 200, response.status);
		return new ObjectMapper().readTree(response.body);
	}

	@Test
	public void planSearchPagedAndContinuedWithTheToken() throws Exception {
		// A page size of 1 gives one result, together with the total number of plans and a token.
		JsonNode page = get("planSearchResults?projectAreaId=_sampleProjectAreaMain0&maxResults=1");
		assertEquals(1, page.get("results").size());
		int plans = page.get("totalPlans").asInt();
		// the token continues the search, so the project area need not be given again
		String token = page.get("token").asText();
		// One page of the maximum size, 512, holds every plan here.
		JsonNode all = get("planSearchResults?token=" + token + "&startIndex=0&maxResults=512");
		assertEquals(plans, all.get("results").size());
		// A start index equal to the total gives an empty page, while total and resultIndex still
		// report the plan count.
		JsonNode rest = get("planSearchResults?token=" + token + "&startIndex=" + plans + "&maxResults=1");
		assertEquals(0, rest.get("results").size());
		assertEquals(plans, rest.get("totalPlans").asInt());
		assertEquals(plans, rest.get("resultIndex").asInt());
		JsonNode plan = null;
		// Keeps the result whose itemId matches; a later match would replace an earlier one.
		for (JsonNode result : all.get("results")) {
			plan = result.get("itemId").asText().equals("_sampleSprint1Plan00000") ? result : plan;
		}
		assertEquals("Sprint 1 Plan", plan.get("label").asText());
		assertEquals("_sampleTeamAreaAlpha000", plan.get("owner").asText());
		assertEquals("_sampleIterationSprint1", plan.get("iterationItemId").asText());
		assertEquals("com.ibm.team.apt.plantype.sprint", plan.get("planType").asText());
		// The web URL is relative to the server and carries the plan id in its action fragment.
		assertEquals("web/projects/Sample Project#action=com.ibm.team.apt.viewPlan&id=_sampleSprint1Plan00000", plan.get("webURL").asText());

		// the page size must be given and at most 512; without a project area or a valid token there is no search
		assertEquals(400, TestServer.get(PATH + "planSearchResults?projectAreaId=_sampleProjectAreaMain0").status);
		assertEquals(400, TestServer.get(PATH + "planSearchResults?projectAreaId=_sampleProjectAreaMain0&maxResults=513").status);
		// An unknown token fails with 500, not 400.
		assertEquals(500, TestServer.get(PATH + "planSearchResults?token=none&maxResults=1").status);
	}

	@Test
	public void planItemsAllAndOfAnOwner() throws Exception {
		// Results are sorted by ids, so only membership is compared, not server order.
		assertEquals(List.of(1, 2), ids(get("planItems?planItemId=_sampleSprint1Plan00000")));
		assertEquals(List.of(2), ids(get("planItems?planItemId=_sampleSprint1Plan00000&owner=_sampleContributorBob00")));
		assertEquals(List.of(), ids(get("planItems?planItemId=_sampleSprint1Plan00000&owner=_sampleContributorCarol")));
		// A malformed owner id gives 400; an unknown plan id gives 404.
		assertEquals(400, TestServer.get(PATH + "planItems?planItemId=_sampleSprint1Plan00000&owner=x").status);
		assertEquals(404, TestServer.get(PATH + "planItems?planItemId=_sampleSprint1Plan00001").status);
	}

	/**
	 * sort(null) sorts the ids in natural order.
	 */
	private static List<Integer> ids(JsonNode result) {
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonNode workItem : result.get("results")) {
			ids.add(workItem.get("id").asInt());
		}
		ids.sort(null);
		return ids;
	}

	@Test
	public void projectConfigurationFromTheSpecificationOrTheDefaults() throws Exception {
		JsonNode sample = get("projectConfiguration?projectAreaId=_sampleProjectAreaMain0");
		assertEquals("TimeRemaining", sample.get("progressMode").asText());
		assertEquals("Mixed", sample.get("outputFormat").asText());
		// A new project area shows the default configuration, which differs from the sample's in
		// progressMode.
		String other = TestServer.createProjectArea("VS Client Defaults", true).getItemId().getUuidValue();
		JsonNode defaults = get("projectConfiguration?projectAreaId=" + other);
		assertEquals("TimeSpent", defaults.get("progressMode").asText());
		assertEquals("Mixed", defaults.get("outputFormat").asText());
		// With no projectAreaId the answer body is the literal text "null", not an error status.
		assertEquals("null", TestServer.get(PATH + "projectConfiguration").text());
		assertEquals(400, TestServer.get(PATH + "projectConfiguration?projectAreaId=abc").status);
	}
}
