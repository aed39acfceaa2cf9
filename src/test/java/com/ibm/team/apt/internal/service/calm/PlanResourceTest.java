/*
 * Exercises the plan resource over HTTP against the running test server. Helpers build GET
 * requests that ask for JSON, send PATCH through java.net.http, parse bodies with Jackson and read
 * a plan's requirement links. Tests that change the repository undo their changes:
 * withoutNewChangeEvents deletes every change event created while its body runs, the PATCH test
 * puts back the single original link in a finally block, and the deletion test removes the plan it
 * saved. Other test classes in this package reuse these static helpers and SPRINT_PLAN.
 */
package com.ibm.team.apt.internal.service.calm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import standin.TestServer;
import standin.TestServer.Response;

/**
 * The OSLC resource of a plan: its attributes and ETag, a link added by PATCH, its deletion,
 * no creation, and the service description of the project area.
 */
public class PlanResourceTest {

	/**
	 * Item URL of the sprint plan, relative to the server URL; the same plan is also reachable as
	 * oslc/plans/ plus its id, and the first test compares the two.
	 */
	static final String SPRINT_PLAN = "item/com.ibm.team.apt/IterationPlanRecord/_sampleSprint1Plan00000";

	/**
	 * Parses the whole response body as one JSON tree; a body that is not JSON makes the calling
	 * test fail with a Jackson exception.
	 */
	static JsonNode json(Response response) throws Exception {
		return new ObjectMapper().readTree(response.body);
	}

	/** A GET as a client of JSON (the default Accept of HttpURLConnection names text/html). */
	static Response get(String path, String... headers) throws Exception {
		// Copies the caller's header pairs into an array two longer and appends Accept and
		// application/json as the last pair, so get(p, "If-None-Match", tag) sends four strings;
		// callers must pass names and values alternately.
		String[] all = java.util.Arrays.copyOf(headers, headers.length + 2);
		all[headers.length] = "Accept";
		all[headers.length + 1] = "application/json";
		// The body is null because a GET sends none.
		return TestServer.request("GET", path, null, all);
	}

	/** A PATCH of the item URL with a JSON body: its status, ETag and body. */
	static Response patch(String path, String json) throws Exception {
		// Resolves the path by plain concatenation with the server URL, so that URL must end with
		// a slash for these relative paths; the body is read as bytes to fit the byte-array field
		// that json() parses.
		HttpResponse<byte[]> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestServer.get().getURL() + path))
				.method("PATCH", HttpRequest.BodyPublishers.ofString(json)).header("Content-Type", "application/json").build(),
				HttpResponse.BodyHandlers.ofByteArray());
		// Copies status, header map and body into the same Response type that TestServer.request
		// returns, so json() and links() read both kinds of answer.
		Response response = new Response();
		response.status = answer.statusCode();
		response.headers = answer.headers().map();
		response.body = answer.body();
		return response;
	}

	/** The change events saved while the runnable ran are deleted again. */
	static void withoutNewChangeEvents(ThrowingRunnable runnable) throws Exception {
		// Change events present before the run; any event not in this list afterwards is taken as
		// created by the runnable and deleted.
		List<IItem> before = TestServer.items(IChangeEvent.ITEM_TYPE);
		// The cleanup sits in finally so that a failing assertion inside the runnable still
		// removes the events it caused.
		try {
			runnable.run();
		} finally {
			for (IItem event : TestServer.items(IChangeEvent.ITEM_TYPE)) {
				if (!before.contains(event)) {
					TestServer.get().getService(IRepositoryItemService.class).deleteItem(event.getItemHandle());
				}
			}
		}
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so test lambdas can call get, patch
	 * and json directly.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/**
	 * Collects the rdf:resource of each oslc_cmx:requirements entry in response order; the plan
	 * must carry that attribute, since get returns null for a missing one.
	 */
	static List<String> links(JsonNode plan) {
		List<String> links = new ArrayList<String>();
		plan.get("oslc_cmx:requirements").forEach(link -> links.add(link.get("rdf:resource").asText()));
		return links;
	}

	@Test
	public void planResourceGivesItsAttributesAndETag() throws Exception {
		// Reads the plan through its OSLC path by id; the item URL is checked against this answer
		// below.
		Response response = get("oslc/plans/_sampleSprint1Plan00000");
		assertEquals(200, response.status);
		JsonNode plan = json(response);
		assertEquals("Sprint 1 Plan", plan.get("dcterms:title").asText());
		// Only the endings of link URLs are compared, as the server URL comes before them.
		assertTrue(plan.get("oslc_cmx:teamArea").get("rdf:resource").asText().endsWith("/oslc/teamareas/_sampleTeamAreaAlpha000"));
		assertTrue(plan.get("oslc_cmx:projectArea").get("rdf:resource").asText().endsWith("/oslc/projectareas/_sampleProjectAreaMain0"));
		assertTrue(plan.get("oslc_cmx:progress").get("rdf:resource").asText().endsWith("/oslc/plans/_sampleSprint1Plan00000/progress"));
		assertTrue(plan.get("oslc:serviceProvider").get("rdf:resource").asText().endsWith("/oslc/contexts/_sampleProjectAreaMain0/services"));
		// the access context of a team's plan is the one of its project area
		assertTrue(plan.get("acc:accessContext").get("rdf:resource").asText().endsWith("/process/project-areas/_sampleProjectAreaMain0"));
		// The sprint plan starts with exactly one requirement link; the PATCH test and the tracked
		// resource set test restore or keep this state.
		assertEquals(List.of("https://rm.example/collections/1"), links(plan));

		// the item URL gives the same resource, with the ETag of the ETag provider
		Response item = get(SPRINT_PLAN);
		// Both addresses must report the same ETag for the same unchanged plan.
		assertEquals(response.header("ETag"), item.header("ETag"));
		assertEquals("Sprint 1 Plan", json(item).get("dcterms:title").asText());
		// Sending back the ETag just received as If-None-Match yields 304 Not Modified, so the tag
		// stays stable between two reads.
		assertEquals(304, get(SPRINT_PLAN, "If-None-Match", item.header("ETag")).status);

		assertEquals(404, get("oslc/plans/_unknownPlan00000000000").status);
	}

	@Test
	public void patchAddsALinkAndChangesTheETag() throws Exception {
		// The PATCH saves the plan and records change events, which the wrapper removes
		// afterwards.
		withoutNewChangeEvents(() -> {
			String before = get(SPRINT_PLAN).header("ETag");
			// The PATCH sends the full new list, the existing link plus one more, and the response
			// body already shows both in that order.
			Response patched = patch(SPRINT_PLAN,
					"{\"oslc_cmx:requirements\": [{\"rdf:resource\": \"https://rm.example/collections/1\"}, {\"rdf:resource\": \"https://x.example/1\"}]}");
			try {
				assertEquals(200, patched.status);
				assertEquals(List.of("https://rm.example/collections/1", "https://x.example/1"), links(json(patched)));
				Response after = get(SPRINT_PLAN);
				// The ETag must differ after the save so that a client holding the old tag sees
				// the change.
				assertNotEquals(before, after.header("ETag"));
				assertEquals(List.of("https://rm.example/collections/1", "https://x.example/1"), links(json(after)));
			} finally {
				// Restores the single original link even when an assertion above fails; the status
				// is asserted so a failed restore is reported.
				assertEquals(200, patch(SPRINT_PLAN, "{\"oslc_cmx:requirements\": [{\"rdf:resource\": \"https://rm.example/collections/1\"}]}").status);
			}
			// a link value without its resource changes nothing
			assertEquals(400, patch(SPRINT_PLAN, "{\"oslc_cmx:requirements\": [{\"dcterms:title\": \"no target\"}]}").status);
			// Read after the refused PATCH to show that nothing was saved.
			assertEquals(List.of("https://rm.example/collections/1"), links(json(get(SPRINT_PLAN))));
		});
	}

	/** A new plan of the sample project area for Release 1.0, saved in the repository. */
	static IIterationPlanRecord releasePlan() throws Exception {
		// Creates a record in memory and fills name, owner, iteration and plan type before saving;
		// the owner is the project area itself, so the plan has no team area.
		IIterationPlanRecord plan = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE.createItem();
		plan.setName("Release 1.0 Plan");
		plan.setOwner((IProcessAreaHandle) TestServer.SAMPLE);
		// Only a handle built from the UUID is set; the iteration is referred to, not fetched.
		plan.setIteration((IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleIterationRelease"), null));
		plan.setPlanType("com.ibm.team.apt.plantype.release");
		// Returns the copy that saveItem gives back, which carries the item id used in URLs;
		// callers must delete it, as both callers do with deleteIfThere in a finally block.
		return (IIterationPlanRecord) TestServer.get().getService(IRepositoryItemService.class).saveItem(plan);
	}

	/** Deletes the plan unless it is gone. */
	static void deleteIfThere(IIterationPlanRecord plan) throws Exception {
		IRepositoryItemService items = TestServer.get().getService(IRepositoryItemService.class);
		// Checks existence first because the deletion test may already have removed the plan
		// through DELETE.
		if (items.itemExists(plan)) {
			items.deleteItem(plan);
		}
	}

	@Test
	public void planOfTheProjectAreaIsDeletedAndCreateIsRefused() throws Exception {
		IIterationPlanRecord plan = releasePlan();
		try {
			String id = plan.getItemId().getUuidValue();
			// a plan of the project area has no team area
			JsonNode resource = json(get("oslc/plans/" + id + "?oslc.properties=oslc_cmx:teamArea,oslc_cmx:projectArea"));
			assertTrue(resource.get("oslc_cmx:teamArea").isNull());
			assertTrue(resource.get("oslc_cmx:projectArea").get("rdf:resource").asText().endsWith("/oslc/projectareas/_sampleProjectAreaMain0"));

			String path = "item/com.ibm.team.apt/IterationPlanRecord/" + id;
			// DELETE of the item URL answers 204, and the repository afterwards no longer holds
			// the item.
			assertEquals(204, TestServer.request("DELETE", path, null, "Accept", "application/json").status);
			assertFalse(TestServer.get().getService(IRepositoryItemService.class).itemExists(plan));
			assertEquals(404, get(path).status);
			// A second DELETE of the same path answers 404, since the item is gone.
			assertEquals(404, TestServer.request("DELETE", path, null, "Accept", "application/json").status);
		} finally {
			// Cleans up when an assertion before the DELETE fails; after a successful DELETE it
			// does nothing.
			deleteIfThere(plan);
		}
		// plans are not created through their item URLs
		assertEquals(405, TestServer.request("POST", "item/com.ibm.team.apt/IterationPlanRecord", "{}", "Accept", "application/json").status);
	}

	@Test
	public void serviceProviderDescribesHomeAndSelectionDialog() throws Exception {
		JsonNode provider = json(get("oslc/contexts/_sampleProjectAreaMain0/services"));
		JsonNode plans = null;
		// Picks the service whose oslc:domain is the cm-x namespace; if several matched, the last
		// one would be used.
		for (JsonNode service : provider.get("oslc:service")) {
			if (service.get("oslc:domain").asText().equals("http://open-services.net/ns/cm-x#")) {
				plans = service;
			}
		}
		// The home entry links to the plans welcome action of the project's web page, with the
		// project name URL-encoded.
		JsonNode home = plans.get("oslc:home").get(0);
		assertEquals("Plans", home.get("dcterms:title").asText());
		assertTrue(home.get("oslc:url").asText().endsWith("/web/projects/Sample%20Project#action=com.ibm.team.apt.welcome"));
		// No creation dialog is offered, in line with the refused POST in the deletion test.
		assertNull(plans.get("oslc:creationDialog"));
		JsonNode selection = plans.get("oslc:selectionDialog").get(0);
		assertEquals("Plan", selection.get("dcterms:title").asText());
		assertTrue(selection.get("oslc:dialog").asText()
				.endsWith("/_ajax-modules/com.ibm.team.apt.PlanSelectionDialog?projectAreaId=_sampleProjectAreaMain0&showLoginLink=true"));
		// The selection dialog's width hint is 550px.
		assertEquals("550px", selection.get("oslc:hintWidth").asText());
	}
}
