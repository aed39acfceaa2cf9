/*
 * Tests the plan search operations planSearchResults2 and planSearchResults. It covers scoping by
 * project area or related item, keyword matching, the current and archived filters, paging with a
 * token, and errors. plans reads the labels of a result's results list in the order the service
 * returns them. One test archives Team Beta in the repository and unarchives it in finally.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.ItemType;
import com.ibm.team.repository.service.IRepositoryItemService;
import standin.TestServer;

/** The plan search. */
public class PlanSearchTest {

	private static List<String> plans(String... parameters) throws Exception {
		// The labels keep the server's order, so list assertions also check the ordering, with
		// Sprint 2 before Sprint 1.
		return PlanRest.labels(PlanRest.get("planSearchResults2", parameters), "results");
	}

	@Test
	public void keywordsMatchPlanOwnerAndIterationNames() throws Exception {
		assertEquals(Arrays.asList("Sprint 2 Plan", "Sprint 1 Plan"), plans("projectAreaId", PlanRest.PROJECT_AREA));
		// beta matches through the owning team's name and "sprint 2" through the plan name. The
		// star in spr*1 is a wildcard that matches Sprint 1 only.
		assertEquals(Arrays.asList("Sprint 2 Plan"), plans("projectAreaId", PlanRest.PROJECT_AREA, "keywords", "beta"));
		assertEquals(Arrays.asList("Sprint 2 Plan"), plans("projectAreaId", PlanRest.PROJECT_AREA, "keywords", "sprint 2"));
		assertEquals(Arrays.asList("Sprint 1 Plan"), plans("projectAreaId", PlanRest.PROJECT_AREA, "keywords", "spr*1"));
	}

	@Test
	public void relatedTeamCurrentIterationsAndArchived() throws Exception {
		// Team Alpha as the related item gives only its own plan.
		assertEquals(Arrays.asList("Sprint 1 Plan"), plans("relationshipType", "team", "relatedItemId", "_sampleTeamAreaAlpha000"));
		// the project area comes from the timeline; the sample's plans are owned by teams
		assertEquals(Arrays.asList(), plans("relationshipType", "projectDevLine", "relatedItemId", "_sampleTimelineMain0000"));
		// currentOnly leaves only the Sprint 2 plan.
		assertEquals(Arrays.asList("Sprint 2 Plan"), plans("projectAreaId", PlanRest.PROJECT_AREA, "currentOnly", "true"));
		IRepositoryItemService repository = TestServer.get().getService(IRepositoryItemService.class);
		IItem beta = repository.fetchItem(ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleTeamAreaBeta0000"), null), null);
		IItem archived = beta.getWorkingCopy();
		// archived is set through ItemType on a working copy. The archived team's plan then drops
		// out of searches unless showArchived is true.
		ItemType.of(archived).set("archived", Boolean.TRUE);
		repository.saveItem(archived);
		try {
			assertEquals(Arrays.asList("Sprint 1 Plan"), plans("projectAreaId", PlanRest.PROJECT_AREA));
			assertEquals(2, plans("projectAreaId", PlanRest.PROJECT_AREA, "showArchived", "true").size());
			// The older planSearchResults still returns both plans while Beta is archived.
			assertEquals(2, PlanRest.labels(PlanRest.get("planSearchResults", "projectAreaId", PlanRest.PROJECT_AREA), "results").size());
		} finally {
			// The team is refetched to get a fresh working copy before it is unarchived.
			IItem restored = repository.fetchItem(beta, null).getWorkingCopy();
			ItemType.of(restored).set("archived", Boolean.FALSE);
			repository.saveItem(restored);
		}
	}

	@Test
	public void pagesContinueWithTheToken() throws Exception {
		JsonNode first = PlanRest.get("planSearchResults2", "projectAreaId", PlanRest.PROJECT_AREA, "maxResults", "1");
		// total counts all matches, 2, even though each page returns one result.
		assertEquals(2, first.get("total").asInt());
		assertEquals(Arrays.asList("Sprint 2 Plan"), PlanRest.labels(first, "results"));
		// The second page passes the token and startIndex 1 in place of the scope, and resultIndex
		// echoes the start.
		JsonNode second = PlanRest.get("planSearchResults2", "token", first.get("token").asText(), "startIndex", "1", "maxResults", "1");
		assertEquals(1, second.get("resultIndex").asInt());
		assertEquals(Arrays.asList("Sprint 1 Plan"), PlanRest.labels(second, "results"));
	}

	@Test
	public void searchWithoutScopeOrWithMalformedIds() throws Exception {
		TestServer.Response neither = PlanRest.call("GET", PlanRest.PLANS + "planSearchResults2", "keywords", "sprint");
		// Keywords with neither a project area nor a related item give 500 with this message.
		assertEquals(500, neither.status);
		assertEquals("Project area or related item must be specified", neither.text());
		// A related id not in item id form gives 400, and so does an unknown relationship type.
		assertEquals(400, PlanRest.call("GET", PlanRest.PLANS + "planSearchResults2", "relationshipType", "team", "relatedItemId", "alpha").status);
		assertEquals(400, PlanRest.call("GET", PlanRest.PLANS + "planSearchResults2", "projectAreaId", PlanRest.PROJECT_AREA, "relationshipType", "bogus", "relatedItemId",
				"_sampleTeamAreaAlpha000").status);
	}
}
