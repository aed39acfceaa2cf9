/*
 * Saves wiki pages through the WikiServiceTest helpers and queries fulltext/search, matching hits
 * by item URI. The main test takes the index through its states in order. First, a changed page is
 * found by a new word. Next, an unchanged save of a plan's overview page is indexed with its
 * container and context. Then a new page is found, deleted, and reported as deleted by
 * fulltext/update. Last, a full rebuild brings the sample pages back while the deleted one stays
 * out. The second test checks that a rebuild request without administrator rights is refused.
 */
package com.ibm.team.apt.internal.service;

import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.PLAN;
import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.TEAM_ALPHA;
import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.save;
import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.text;
import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.wiki;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.TestServer;

/** Pages indexed on save and found by their words, dropped by an update after a delete, all back after a rebuild. */
public class PlanIndexingParticipantTest {

	/**
	 * This is the URI prefix of a page item in search hits; the page's item id completes it.
	 */
	private static final String PAGES = "item/com.ibm.team.apt/WikiPage/";

	private static JsonNode json(TestServer.Response response) throws Exception {
		// The response text is the assertion message, so a failing status shows what the server
		// returned.
		assertEquals(response.text(), 200, response.status);
		return new ObjectMapper().readTree(response.body);
	}

	/** The search hit of the page, or null. */
	static JsonNode hit(String query, String pageId) throws Exception {
		// All hits are scanned because one word can match several pages, and only the hit whose
		// URI ends in pageId is wanted.
		for (JsonNode hit : json(TestServer.get("fulltext/search?q=" + query))) {
			if (hit.get("uri").asText().equals(PAGES + pageId)) {
				return hit;
			}
		}
		return null;
	}

	@Test
	public void savedPagesFoundDeletedPagesDroppedAllRebuilt() throws Exception {
		IWikiPage notes = wiki().findPageUsingOwner(TEAM_ALPHA, "notes");
		String text = text(notes.getContent());
		// Appending a word that no sample page contains makes any hit for it come from this save
		// alone.
		save(notes, text + "Next: the zebra release.");
		try {
			JsonNode hit = hit("zebra", "_sampleTeamAlphaNotes00");
			assertEquals("Release notes of Team Alpha", hit.get("name").asText());
			assertEquals("Team Alpha", hit.get("details").asText());
			// A two-word query, with %20 as the encoded space, also finds the page.
			assertNotNull(hit("notes%20release", "_sampleTeamAlphaNotes00"));
		} finally {
			// The original text is restored even when an assertion above fails.
			save(wiki().findPageUsingOwner(TEAM_ALPHA, "notes"), text);
		}
		IWikiPage overview = wiki().findPageUsingOwner(PLAN, "overview");
		// Saving the overview page with its own unchanged content is enough to get it indexed.
		save(overview, text(overview.getContent()));
		JsonNode hit = hit("overview", "_sampleOverviewPage0000");
		assertEquals("Sprint 1 Plan (Sprint 1)", hit.get("container").asText());
		assertEquals("_sampleProjectAreaMain0", hit.get("context").asText());
		assertNotNull(hit("goals%20backlog", "_sampleOverviewPage0000"));

		IWikiPage scratch = wiki().createPageUsingOwnerWithContent(TEAM_ALPHA, "scratch", "Scratch", "quokka");
		String scratchId = scratch.getItemId().getUuidValue();
		assertNotNull(hit("quokka", scratchId));
		wiki().deletePage(scratch);
		// The update pass lists the deleted scratch page under "deleted" and the notes page, saved
		// twice above, under "updated". After it, a search for the scratch page's word returns no
		// hits.
		JsonNode update = json(TestServer.request("POST", "fulltext/update", ""));
		assertTrue(update.get("deleted").toString().contains(PAGES + scratchId));
		assertTrue(update.get("updated").toString().contains(PAGES + "_sampleTeamAlphaNotes00"));
		assertEquals(0, json(TestServer.get("fulltext/search?q=quokka")).size());

		// The rebuild brings back sample pages, including the home page that this test never
		// saved, and does not bring back the deleted page.
		json(TestServer.request("POST", "fulltext/rebuild", ""));
		assertEquals("Home of Alice Archer", hit("welcome", "_sampleAliceHomePage000").get("name").asText());
		assertNotNull(hit("notes", "_sampleTeamAlphaNotes00"));
		assertNotNull(hit("overview", "_sampleOverviewPage0000"));
		assertEquals(0, json(TestServer.get("fulltext/search?q=quokka")).size());
	}

	@Test
	public void onlyAdministratorsRebuild() throws Exception {
		// These Basic credentials belong to a user outside the administrator group, so the server
		// answers 403 with a message naming the group.
		TestServer.Response refused = TestServer.request("POST", "fulltext/rebuild", "", "Authorization", "Basic Ym9iOg==");
		assertEquals(403, refused.status);
		assertEquals("bob is not in the repository group JazzAdmins", refused.text());
	}
}
