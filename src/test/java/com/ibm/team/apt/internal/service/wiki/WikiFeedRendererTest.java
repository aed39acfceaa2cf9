/*
 * Saves a team area wiki page and checks its entry in Team Alpha's feed: the title and the link
 * built from the area's named path. It then creates and deletes a scratch page and checks that it
 * has no entry.
 */
package com.ibm.team.apt.internal.service.wiki;

import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.TEAM_ALPHA;
import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.save;
import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.text;
import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.wiki;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.TestServer;

/** A saved team area page in the area's feed, linked by its named location; a deleted page's entry dropped. */
public class WikiFeedRendererTest {

	/** The last entry of the page in Team Alpha's feed, or null. */
	private static JsonNode entry(IWikiPage page) throws Exception {
		// Scans the whole feed and keeps the last entry whose item matches the page's UUID; it
		// stays null if none match.
		JsonNode result = null;
		for (JsonNode entry : new ObjectMapper().readTree(TestServer.get("feed?processAreaId=_sampleTeamAreaAlpha000").body)) {
			if (page.getItemId().getUuidValue().equals(entry.get("item").asText())) {
				result = entry;
			}
		}
		return result;
	}

	@Test
	public void savedPageLinkedDeletedPageDropped() throws Exception {
		IWikiPage notes = wiki().findPageUsingOwner(TEAM_ALPHA, "notes");
		// Saving with unchanged text is enough to produce a "changed" feed entry.
		notes = save(notes, text(notes.getContent()));
		JsonNode entry = entry(notes);
		assertEquals("Alice Archer changed the page \"Release notes\"", entry.get("title").asText());
		// The link names the page by its owner's path, URL-encoded as one segment, followed by the
		// page id.
		assertEquals(TestServer.get().getURL() + "itemName/com.ibm.team.apt/WikiPage/teamarea%2FSample%20Project%2FTeam%20Alpha/notes", entry.get("link").asText());

		IWikiPage scratch = wiki().createPageUsingOwner(TEAM_ALPHA, "scratch", "Scratch");
		wiki().deletePage(scratch);
		// A page created and then deleted leaves no entry in the feed.
		assertNull(entry(scratch));
	}
}
