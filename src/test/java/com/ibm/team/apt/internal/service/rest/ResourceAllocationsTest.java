package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.common.resource.IWorkResourceDetails;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import standin.TestServer;

/**
 * J16: the allocations of the plan's team through the plan REST service. Sprint 1 Plan is Team
 * Alpha's: alice (100%, away 2026-11-23 to 27) and bob (50%).
 */
public class ResourceAllocationsTest {

	private static final String ALLOCATION = "item:com.ibm.team.apt:WorkResourceDetails;";
	/** 2026-11-02 and 2026-12-04, UTC. */
	private static final long START = 1793577600000L;
	private static final long END = 1796342400000L;

	private static String allocation(String contributorId, String teamAreaId, int assignment, long start, long end) {
		return ResourcePlanningRestServiceTest.allocation(contributorId, null, teamAreaId, assignment, start, end);
	}

	private static JsonNode save(String... parameters) throws Exception {
		String[] all = Arrays.copyOf(new String[] { "planId", PlanRest.SPRINT1_PLAN }, 2 + parameters.length);
		System.arraycopy(parameters, 0, all, 2, parameters.length);
		return PlanRest.post("resourceAllocations", all);
	}

	@Test
	public void allocationsReadSavedAndDeleted() throws Exception {
		JsonNode read = PlanRest.get("resourceAllocations", "planId", PlanRest.SPRINT1_PLAN);
		List<String> items = new ArrayList<String>();
		read.get("items").forEach(item -> items.add(item.asText()));
		String environment = "object:com.ibm.team.apt:ContributorWorkEnvironment;";
		assertEquals(new HashSet<String>(Arrays.asList(ALLOCATION + "_sampleAllocationAlice0", ALLOCATION + "_sampleAllocationBob000", environment + "_unassignedContributor0",
				environment + "_sampleContributorAlice", environment + "_sampleContributorBob00", "item:com.ibm.team.apt:ContributorAbsence;_sampleAbsenceAlice0000")), new HashSet<String>(items));
		assertEquals(6, items.size());
		assertEquals(100, PlanRest.referenced(read, ALLOCATION + "_sampleAllocationAlice0").get("assignment").asInt());
		// bob's allocation to the team changes
		JsonNode saved = save("assignments", allocation("_sampleContributorBob00", "_sampleTeamAreaAlpha000", 80, START, END));
		assertEquals(ALLOCATION + "_sampleAllocationBob000", saved.get("items").get(0).asText());
		try {
			assertEquals(80, PlanRest.referenced(PlanRest.get("resourceAllocations", "planId", PlanRest.SPRINT1_PLAN), ALLOCATION + "_sampleAllocationBob000").get("assignment").asInt());
		} finally {
			save("assignments", allocation("_sampleContributorBob00", "_sampleTeamAreaAlpha000", 50, START, 1800576000000L));
		}
		// a new one of carol's, then deleted
		String added = save("assignments", allocation("_sampleContributorCarol", "_sampleTeamAreaAlpha000", 20, START, END)).get("items").get(0).asText();
		int allocations = TestServer.items(IWorkResourceDetails.ITEM_TYPE).size();
		save("deletedAssignmentsIds", added.split(";")[1]);
		assertEquals(allocations - 1, TestServer.items(IWorkResourceDetails.ITEM_TYPE).size());
	}

	@Test
	public void overAllocationRefused() throws Exception {
		TestServer.Response over = PlanRest.call("POST", PlanRest.PLANS + "resourceAllocations", "planId", PlanRest.SPRINT1_PLAN, "assignments",
				allocation("_sampleContributorAlice", "_sampleTeamAreaBeta0000", 60, START, END));
		assertEquals(500, over.status);
		assertTrue(over.text(), over.text().endsWith("Alice Archer is assigned 160%, more than 100%."));
	}
}
