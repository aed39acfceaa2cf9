package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import standin.TestServer;

/**
 * Progress of plans and work items through the plan REST service. Sprint 2 Plan (Team Beta)
 * holds story 5 (12 hours) with its tasks 6 (no estimate, carol's) and 12 (2 hours, bob's), and
 * task 9 (3 hours); stories are top-level and count as estimated.
 */
public class PlanProgressTest {

	private static final long HOUR = 3600000L;

	private static void assertProgress(JsonNode progress, int open, int closed, int estimated, long hoursDone, long hoursLeft) {
		assertEquals(progress.toString(), open, progress.get("openCount").asInt());
		assertEquals(progress.toString(), closed, progress.get("closeCount").asInt());
		assertEquals(progress.toString(), estimated, progress.get("estimatedCount").asInt());
		assertEquals(progress.toString(), hoursDone * HOUR, progress.get("workHoursDone").asLong());
		assertEquals(progress.toString(), hoursLeft * HOUR, progress.get("workHoursLeft").asLong());
	}

	private static void saveState(int workItem, String state) throws Exception {
		assertEquals(200, TestServer.request("POST", "workitem/save", "id=" + workItem + "&internalState=" + state).status);
	}

	@Test
	public void planProgressFollowsTheItemsStates() throws Exception {
		assertProgress(PlanRest.post("getPlanProgress", "planId", PlanRest.SPRINT2_PLAN), 4, 0, 3, 0, 17);
		saveState(9, "done");
		try {
			assertProgress(PlanRest.post("getPlanProgress", "planId", PlanRest.SPRINT2_PLAN), 3, 1, 2, 3, 14);
		} finally {
			saveState(9, "new");
		}
		assertProgress(PlanRest.post("getPlanProgress", "planId", PlanRest.SPRINT2_PLAN), 4, 0, 3, 0, 17);
		saveState(5, "done");
		try {
			// the resolved top-level story's 12 hours count as done
			assertProgress(PlanRest.post("getPlanProgress", "planId", PlanRest.SPRINT2_PLAN), 3, 1, 2, 12, 5);
		} finally {
			saveState(5, "new");
		}
	}

	/** The real time is the team's working time in the sprint, from allocations, absences and work locations. */
	@Test
	public void teamLoadWithRealTime() throws Exception {
		JsonNode loads = PlanRest.get("teamLoad", "planIds", PlanRest.SPRINT1_PLAN, "planIds", PlanRest.SPRINT2_PLAN).get("teamLoads");
		assertEquals(PlanRest.SPRINT1_PLAN, loads.get(0).get("planId").asText());
		assertProgress(loads.get(0), 0, 2, 0, 12, 0);
		assertEquals(-1, loads.get(0).get("realTimeDone").asLong());
		JsonNode withRealTime = PlanRest.get("teamLoad", "planIds", PlanRest.SPRINT1_PLAN, "includeTeamLoadAdditionalInfo", "true").get("teamLoads").get(0);
		// alice: 19 days of 8 hours (a week away); bob: half of 20 days of 6 hours
		assertEquals(212 * HOUR, withRealTime.get("realTimeDone").asLong() + withRealTime.get("realTimeLeft").asLong());
		// Team Beta's carol has no allocation: full time on the 34 default work days
		JsonNode beta = PlanRest.get("teamLoad", "planIds", PlanRest.SPRINT2_PLAN, "includeTeamLoadAdditionalInfo", "true").get("teamLoads").get(0);
		assertEquals(34 * 8 * HOUR, beta.get("realTimeDone").asLong() + beta.get("realTimeLeft").asLong());
	}

	@Test
	public void workItemProgressHoldsItsDescendants() throws Exception {
		String story = PlanRest.workItem(5);
		JsonNode progress = PlanRest.get("workItemProgress", "itemId", story.split(";")[1]);
		assertProgress(progress, 3, 0, 2, 0, 14);
		assertEquals(2, progress.get("descendants").size());
		JsonNode both = PlanRest.post("getWorkItemsProgress", "h", story, "h", PlanRest.workItem(9), "projectAreaId", PlanRest.PROJECT_AREA).get("workItems");
		assertProgress(both.get(0), 3, 0, 2, 0, 14);
		assertProgress(both.get(1), 1, 0, 1, 0, 3);
		assertEquals(404, PlanRest.call("GET", PlanRest.PLANS + "workItemProgress", "itemId", "_noSuchWorkItem00000000").status);
	}

	/** In the Beta Board (grouped by owner) story 5 and task 6 are carol's, task 12 is bob's. */
	@Test
	public void progressOfAGroup() throws Exception {
		assertProgress(PlanRest.post("getWorkItemsProgressByGroup", "h", PlanRest.workItem(5), "projectAreaId", PlanRest.PROJECT_AREA, "planId", PlanRest.SPRINT2_PLAN,
				"planViewId", "_sampleBetaBoardMode000", "groupElementId", "_sampleContributorCarol"), 2, 0, 1, 0, 12);
	}
}
