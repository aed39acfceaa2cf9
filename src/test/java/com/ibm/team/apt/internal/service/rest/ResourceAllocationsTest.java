/*
 * Checks that resourceAllocations for the Sprint 1 plan lists the team's two allocations, its
 * contributor work environments including the unassigned one, and the absence. It also checks that
 * one allocation's assignment is 100.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * The allocations of the plan's team through the plan REST service. Sprint 1 Plan is Team
 * Alpha's: alice (100%, away 2026-11-23 to 27) and bob (50%).
 */
public class ResourceAllocationsTest {

	private static final String ALLOCATION = "item:com.ibm.team.apt:WorkResourceDetails;";

	@Test
	public void allocationsOfThePlansTeam() throws Exception {
		JsonNode read = PlanRest.get("resourceAllocations", "planId", PlanRest.SPRINT1_PLAN);
		List<String> items = new ArrayList<String>();
		// The items go into a list rather than a set, so a duplicate handle shows up in the size
		// check, which the set comparison alone would miss.
		read.get("items").forEach(item -> items.add(item.asText()));
		String environment = "object:com.ibm.team.apt:ContributorWorkEnvironment;";
		assertEquals(new HashSet<String>(Arrays.asList(ALLOCATION + "_sampleAllocationAlice0", ALLOCATION + "_sampleAllocationBob000", environment + "_unassignedContributor0",
				environment + "_sampleContributorAlice", environment + "_sampleContributorBob00", "item:com.ibm.team.apt:ContributorAbsence;_sampleAbsenceAlice0000")), new HashSet<String>(items));
		// Six handles against six distinct expected values means no handle is returned twice.
		assertEquals(6, items.size());
		assertEquals(100, PlanRest.referenced(read, ALLOCATION + "_sampleAllocationAlice0").get("assignment").asInt());
	}
}
