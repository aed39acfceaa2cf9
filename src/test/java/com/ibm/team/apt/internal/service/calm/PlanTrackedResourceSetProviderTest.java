/*
 * Checks the tracked resource set of plans over HTTP and the filter that decides which change
 * events belong to its change log, reusing PlanResourceTest's request, PATCH and cleanup helpers.
 * The base is read for its members, the change log must answer 403, and isValidChangeEvent is fed
 * change events built in memory and never saved. The deliverables test saves a release plan and
 * removes it in finally.
 */
package com.ibm.team.apt.internal.service.calm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

import standin.TestServer;

/** The tracked resource set of plans (its change log behind the licence) and the deliverables of plans. */
public class PlanTrackedResourceSetProviderTest {

	@Test
	public void baseListsThePlansAndTheChangeLogNeedsTheLicence() throws Exception {
		// The root of the set names its base, which is then read for its members.
		JsonNode set = PlanResourceTest.json(PlanResourceTest.get("oslc/trs/plans"));
		assertTrue(set.get("trs:base").get("rdf:resource").asText().endsWith("/oslc/trs/plans/base"));
		List<String> members = new ArrayList<String>();
		PlanResourceTest.json(PlanResourceTest.get("oslc/trs/plans/base")).get("rdfs:member").forEach(m -> members.add(m.get("rdf:resource").asText()));
		// Only these two plans are required; other plans may also be members.
		assertTrue(members.stream().anyMatch(m -> m.endsWith("/oslc/plans/_sampleSprint1Plan00000")));
		assertTrue(members.stream().anyMatch(m -> m.endsWith("/oslc/plans/_sampleSprint2Plan00000")));

		// Wrapped so the change event caused by the PATCH is deleted afterwards; the change log is
		// requested while that event still exists.
		PlanResourceTest.withoutNewChangeEvents(() -> {
			// a PATCH of a link attribute touches the plan: a change event of the set
			assertEquals(200, PlanResourceTest.patch(PlanResourceTest.SPRINT_PLAN,
					"{\"oslc_cmx:requirements\": [{\"rdf:resource\": \"https://rm.example/collections/1\"}]}").status);
			// Even with a fresh change event present, the change log is refused with 403.
			assertEquals(403, PlanResourceTest.get("oslc/trs/plans/changelog").status);
		});
	}

	@Test
	public void changeEventsOfTheSet() throws Exception {
		IRepositoryItemService items = TestServer.get().getService(IRepositoryItemService.class);
		// Fetches the sprint plan so that the item passed to the events exists in the repository.
		IItem plan = items.fetchItem(IIterationPlanRecord.ITEM_TYPE.createItemHandle(com.ibm.team.repository.common.UUID.valueOf("_sampleSprint1Plan00000"), null), null);
		// A relative location of the kind recorded for deleted plans, set as the deleted-plan
		// extension of events.
		String location = "resource/itemOid/com.ibm.team.apt.IterationPlanRecord/_deletedPlan000000000000";

		// A delete event is valid only with no item and a non-empty location: adding an existing
		// plan or emptying the location makes it invalid.
		assertTrue(PlanChangeEventResource.isValidChangeEvent(event(null, "com.ibm.team.apt.feed.planDelete", location), items));
		assertFalse(PlanChangeEventResource.isValidChangeEvent(event(plan, "com.ibm.team.apt.feed.planDelete", location), items));
		assertFalse(PlanChangeEventResource.isValidChangeEvent(event(null, "com.ibm.team.apt.feed.planDelete", ""), items));
		// a modification of an existing plan, or of a deleted one that recorded its location
		assertTrue(PlanChangeEventResource.isValidChangeEvent(event(plan, "com.ibm.team.apt.feed.planModify", null), items));
		// An existing plan together with a recorded location is invalid, so the location marks a
		// plan as deleted.
		assertFalse(PlanChangeEventResource.isValidChangeEvent(event(plan, "com.ibm.team.apt.feed.planModify", location), items));
		// A record made in memory and never saved, so the repository does not hold it.
		IIterationPlanRecord gone = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE.createItem();
		assertTrue(PlanChangeEventResource.isValidChangeEvent(event(gone, "com.ibm.team.apt.feed.planModify", location), items));
		assertFalse(PlanChangeEventResource.isValidChangeEvent(event(gone, "com.ibm.team.apt.feed.planModify", null), items));
		// Categories other than the plan feed ones are refused even for an existing plan.
		assertFalse(PlanChangeEventResource.isValidChangeEvent(event(plan, "com.ibm.team.apt.feed.wikiModify", null), items));
		// The sentinel category is accepted with neither item nor location.
		assertTrue(PlanChangeEventResource.isValidChangeEvent(event(null, "com.ibm.team.workitem.trs.changes.lastRead.sentinel", null), items));
	}

	/**
	 * Builds an unsaved change event; the extension is set only when a location is given, so null
	 * and an empty string are distinct cases in the assertions above.
	 */
	private static IChangeEvent event(IItem item, String category, String deletedLocation) {
		IChangeEvent event = IChangeEvent.FACTORY.newInstance(item);
		event.setCategory(category);
		if (deletedLocation != null) {
			event.setStringExtension("deleted_plan_rel_named_loc", deletedLocation);
		}
		return event;
	}

	@Test
	public void deliverablesOfAReleasePlanGiveTheReleaseConfiguration() throws Exception {
		IIterationPlanRecord releasePlan = PlanResourceTest.releasePlan();
		try {
			// The configuration query for the release plan; the link type is appended per request.
			String release = "ple/configuration?item=" + releasePlan.getItemId().getUuidValue();
			String requirements = "&linkType=com.ibm.team.apt.linktype.requirements";
			// The body is a JSON string literal, hence the escaped quotes around the configuration
			// URI.
			assertEquals("\"https://config.example/gc/r1\"", PlanResourceTest.get(release + requirements).text());
			// the deliverables of a sprint's plan: none, for the release is not the sprint
			assertEquals("null", PlanResourceTest.get("ple/configuration?item=_sampleSprint1Plan00000" + requirements).text());
			// nor for a link type whose source is not a plan
			assertEquals("null", PlanResourceTest.get(release + "&linkType=com.ibm.team.workitem.linktype.parentworkitem").text());
		} finally {
			// Removes the saved release plan even when an assertion fails.
			PlanResourceTest.deleteIfThere(releasePlan);
		}
	}
}
