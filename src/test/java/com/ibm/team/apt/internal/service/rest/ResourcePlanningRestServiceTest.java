/*
 * Tests the resource planning REST service against the sample repository. Absences and team
 * allocations are created, changed and deleted with POSTs and read back with GETs; then work
 * location settings, the time zone and region lists, and the error statuses are checked. post
 * sends name/value pairs and returns the raw response, json requires status 200 before it parses,
 * and get combines the two for reads. All tests share one repository, so each test that writes
 * either deletes what it added or asserts that nothing was saved. CAROL is expected to have no
 * absences or allocations between tests.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.service.IRepositoryItemService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.Test;

import standin.TestServer;

/**
 * Absences, work environments, time zones and regions of resource planning. Alice is
 * allocated 100% to Team Alpha from 2026-11-02 to 2027-01-22.
 */
public class ResourcePlanningRestServiceTest {

	/**
	 * Operation names are appended straight after this path, which is why it ends with a slash.
	 */
	private static final String PATH = "service/com.ibm.team.apt.internal.service.rest.IResourcePlanningRestService/";
	/**
	 * These ids serve as query parameter values and, through allocation, as the tails of item
	 * URIs.
	 */
	private static final String ALICE = "_sampleContributorAlice";
	private static final String CAROL = "_sampleContributorCarol";
	private static final String BETA = "_sampleTeamAreaBeta0000";
	/** 2026-12-21 and 2026-12-25, UTC. */
	private static final long DEC21 = 1797811200000L;
	/**
	 * DEC25 minus DEC21 is 345600000 ms, which is four days of 86400000 ms each.
	 */
	private static final long DEC25 = 1798156800000L;

	/**
	 * Returns the raw response instead of parsed JSON so callers can check statuses other than
	 * 200, as the refusal test does.
	 */
	private static TestServer.Response post(String op, String... namesAndValues) throws Exception {
		return PlanRest.call("POST", PATH + op, namesAndValues);
	}

	/**
	 * The response text is the assertion message, so a wrong status shows the server's error body.
	 */
	private static JsonNode json(TestServer.Response response) throws Exception {
		assertEquals(response.text(), 200, response.status);
		return new ObjectMapper().readTree(response.body);
	}

	private static JsonNode get(String opAndQuery) throws Exception {
		return json(TestServer.get(PATH + opAndQuery));
	}

	/** An allocation of the contributor to the team area on the main timeline, as a TeamAllocationDTO. */
	static String allocation(String contributorId, String itemId, String teamAreaId, int assignment, long start, long end) {
		// With a null itemId the field is left out, so the server creates a new allocation; with
		// an id, that allocation is modified. Values are concatenated without escaping, so ids
		// must not contain quotes.
		return "{" + (itemId == null ? "" : "\"itemId\":\"" + itemId + "\",") + "\"contributor\":\"item:com.ibm.team.repository:Contributor;" + contributorId
				+ "\",\"processArea\":\"item:com.ibm.team.process:TeamArea;" + teamAreaId + "\",\"timeLine\":\"item:com.ibm.team.process:DevelopmentLine;_sampleTimelineMain0000\",\"assignment\":"
				+ assignment + ",\"startDate\":" + start + ",\"endDate\":" + end + "}";
	}

	/** The DTOs of the contributor's allocations in the work environment. */
	private static List<JsonNode> allocations(String contributorId) throws Exception {
		// findParents collects every node under referencedItems that has an "assignment" field, at
		// any depth, so the list holds one entry per allocation DTO.
		return get("workEnvironment?contributorId=" + contributorId).get("referencedItems").findParents("assignment");
	}

	@Test
	public void absenceAddedChangedAndDeleted() throws Exception {
		// Equal start and end dates make a one-day absence.
		json(post("absences", "contributorId", CAROL, "addedAbsences", "{\"summary\":\"Dentist\",\"startDate\":" + DEC21 + ",\"endDate\":" + DEC21 + "}"));
		JsonNode absences = get("absences?contributorId=" + CAROL + "&startTime=" + DEC21 + "&endTime=" + DEC25);
		assertEquals(1, absences.size());
		assertEquals("Dentist", absences.get(0).get("summary").asText());
		assertEquals(DEC21, absences.get(0).get("startDate").asLong());
		String itemId = absences.get(0).get("itemId").asText();
		// A window that starts one millisecond after DEC25 finds nothing, which shows that the
		// query filters by time.
		assertEquals(0, get("absences?contributorId=" + CAROL + "&startTime=" + (DEC25 + 1) + "&endTime=" + (DEC25 + 2)).size());
		// Sending the itemId under modifiedAbsences updates the existing absence instead of adding
		// one, and moves its end to DEC25.
		json(post("absences", "contributorId", CAROL, "modifiedAbsences", "{\"itemId\":\"" + itemId + "\",\"summary\":\"Doctor\",\"startDate\":" + DEC21 + ",\"endDate\":" + DEC25 + "}"));
		assertEquals("Doctor", get("absences?contributorId=" + CAROL).get(0).get("summary").asText());
		// Deletion takes the bare item id, not a DTO.
		json(post("absences", "contributorId", CAROL, "deletedAbsencesIds", itemId));
		// Leaves CAROL with no absences, as the other tests expect.
		assertEquals(0, get("absences?contributorId=" + CAROL).size());
	}

	@Test
	public void allocationSavedChangedAndDeleted() throws Exception {
		// A save without problems answers JSON null; a report comes back only when the save is
		// refused.
		assertTrue(json(post("workEnvironment", "contributorId", CAROL, "assignments", allocation(CAROL, null, BETA, 60, DEC21, DEC25))).isNull());
		List<JsonNode> saved = allocations(CAROL);
		assertEquals(1, saved.size());
		assertEquals(60, saved.get(0).get("assignment").asInt());
		String itemId = saved.get(0).get("itemId").asText();
		// Reusing the saved itemId changes the 60% allocation to 100% instead of adding a second
		// one.
		assertTrue(json(post("workEnvironment", "contributorId", CAROL, "assignments", allocation(CAROL, itemId, BETA, 100, DEC21, DEC25))).isNull());
		assertEquals(100, allocations(CAROL).get(0).get("assignment").asInt());
		// Deleting the allocation restores CAROL's empty state.
		assertTrue(json(post("workEnvironment", "contributorId", CAROL, "deletedAssignmentsIds", itemId)).isNull());
		assertEquals(0, allocations(CAROL).size());
	}

	@Test
	public void overAllocationReportedAndNothingSaved() throws Exception {
		// ALICE is already at 100%, so another 60% over the same days gives 100 + 60 = 160%.
		JsonNode report = json(post("workEnvironment", "contributorId", ALICE, "assignments", allocation(ALICE, null, BETA, 60, DEC21, DEC25)));
		assertEquals(4, report.get("severity").asInt());
		assertTrue(report.toString(), report.get("messages").get(0).asText().endsWith("Alice Archer is assigned 160%, more than 100%."));
		// Only the existing allocation remains, so the whole request was rejected, not just the
		// part above 100%.
		assertEquals(1, allocations(ALICE).size());
	}

	@Test
	public void allocationEndingBeforeItStartsRefused() throws Exception {
		// Start and end are swapped here: the allocation starts at DEC25 and ends at DEC21.
		TestServer.Response response = post("workEnvironment", "contributorId", CAROL, "assignments", allocation(CAROL, null, BETA, 10, DEC25, DEC21));
		// This invalid range is answered with 500 rather than 400. The last assert shows that
		// nothing was stored.
		assertEquals(500, response.status);
		assertTrue(response.text(), response.text().contains("before it starts"));
		assertEquals(0, allocations(CAROL).size());
	}

	@Test
	public void workLocationSetThenPartlyChanged() throws Exception {
		// The finally block removes CAROL's resource details, so later tests see the contributor
		// without them.
		try {
			// The first POST sets the time zone, the region and a single work day definition for
			// weekday 2.
			json(post("workEnvironment", "contributorId", CAROL, "timeZoneId", "Asia/Tokyo", "regionId", "ja_JP", "workDays", "{\"weekDay\":2,\"workingTime\":28800000,\"endTime\":64800000}"));
			// The second POST sends only a time zone; the assertions below show that the region
			// and work days from the first POST are kept.
			json(post("workEnvironment", "contributorId", CAROL, "timeZoneId", "Europe/Paris"));
			JsonNode environment = get("workEnvironment?contributorId=" + CAROL).get("referencedItems").get(0);
			JsonNode location = environment.get("workLocationDefinition");
			assertEquals("Europe/Paris", location.get("timezone").asText());
			// 3600000 ms is one hour.
			assertEquals(3600000, location.get("zoneOffset").asInt());
			// The region id ja_JP is stored as separate language and country fields.
			assertEquals("ja", location.get("language").asText());
			assertEquals("JP", location.get("country").asText());
			assertTrue(location.get("isCustomized").asBoolean());
			assertEquals(1, environment.get("workDayDefinitions").size());
			assertEquals(2, environment.get("workDayDefinitions").get(0).get("weekDay").asInt());
		} finally {
			// Every IContributorResourceDetails item whose owner UUID equals CAROL is deleted
			// directly through the repository item service.
			for (IItem details : TestServer.items(IContributorResourceDetails.ITEM_TYPE)) {
				if (((IContributorResourceDetails) details).getOwner().getItemId().getUuidValue().equals(CAROL)) {
					TestServer.get().getService(IRepositoryItemService.class).deleteItem(details);
				}
			}
		}
	}

	@Test
	public void timeZonesAndRegions() throws Exception {
		// findParents("id") gathers every zone object; each zone's offset is in milliseconds.
		assertTrue(get("timeZones").findParents("id").stream().anyMatch(zone -> zone.get("id").asText().equals("Europe/Berlin") && zone.get("offset").asInt() == 3600000));
		// Region ids use the same language_COUNTRY form that regionId accepts.
		assertTrue(get("regions").findValuesAsText("id").contains("de_DE"));
	}

	@Test
	public void unknownOrMalformedContributor() throws Exception {
		// A well-formed id with no contributor gives 404; an id that is not in item-id form, such
		// as "alice", gives 400.
		assertEquals(404, TestServer.get(PATH + "workEnvironment?contributorId=_noSuchContributor00000").status);
		assertEquals(400, TestServer.get(PATH + "absences?contributorId=alice").status);
	}
}
