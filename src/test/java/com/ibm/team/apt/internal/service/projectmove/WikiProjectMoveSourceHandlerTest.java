/*
 * Moves the project area over HTTP to a target server URL and checks the JSON answer. The answer
 * lists copied and deleted items by type and the page contents written for the target. Before the
 * move, every item of the four moved types is recorded, and an extra page whose link already
 * points at the source server is saved. In finally, every recorded item the move deleted is saved
 * back so other tests find the data again.
 */
package com.ibm.team.apt.internal.service.projectmove;

import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.TEAM_ALPHA;
import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.content;
import static com.ibm.team.apt.internal.service.wiki.WikiServiceTest.handle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.model.WikiPage;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.TestServer;

/** Moving the sample project area: what is copied and deleted, and the page links rewritten for the target. */
public class WikiProjectMoveSourceHandlerTest {

	/**
	 * The target server URL; moved links are rewritten to start with it.
	 */
	private static final String TARGET = "http://target.example/ccm/";
	/**
	 * The spec attachment's item URL, relative to either server URL.
	 */
	private static final String SPEC = "item/com.ibm.team.apt/WikiPageAttachment/_sampleSpecAttachment00";

	/**
	 * Maps each entry's itemId to one of its fields; a later entry with the same id overwrites an
	 * earlier one.
	 */
	private static Map<String, String> byItemId(JsonNode items, String field) {
		Map<String, String> result = new HashMap<String, String>();
		for (JsonNode item : items) {
			result.put(item.get("itemId").asText(), item.get(field).asText());
		}
		return result;
	}

	@Test
	public void sampleProjectAreaMovesWithRewrittenLinks() throws Exception {
		IRepositoryItemService items = TestServer.get().getService(IRepositoryItemService.class);
		// Records every item of the moved types so that those the move deletes can be saved again.
		List<IItem> before = new ArrayList<IItem>();
		for (IItemType type : new IItemType[] { IIterationPlanRecord.ITEM_TYPE, ISharedPlanMode.ITEM_TYPE, IWikiPage.ITEM_TYPE, IWikiPageAttachment.ITEM_TYPE }) {
			before.addAll(TestServer.items(type));
		}
		// An extra page whose link uses the full source server URL to the spec attachment.
		WikiPage old = (WikiPage) IWikiPage.ITEM_TYPE.createItem();
		old.setWikiID("old");
		old.setOwner(TEAM_ALPHA);
		old.setVersion("1.0");
		old.setContent(content("[[" + TestServer.get().getURL() + SPEC + "|spec]]"));
		old = (WikiPage) items.saveItem(old);
		try {
			// The answer holds copied, deleted and pages arrays.
			JsonNode moved = new ObjectMapper().readTree(TestServer.request("POST", "projectmove?projectAreaId=_sampleProjectAreaMain0&target=" + TARGET, "").body);
			Map<String, String> copied = byItemId(moved.get("copied"), "type");
			assertEquals("IterationPlanRecord", copied.get("_sampleSprint1Plan00000"));
			assertEquals("SharedPlanMode", copied.get("_sampleBetaBoardMode000"));
			assertEquals("WikiPage", copied.get("_sampleTeamAlphaNotes00"));
			assertEquals("WikiPageAttachment", copied.get("_sampleSpecAttachment00"));
			// The user home page is not copied, and below it still exists.
			assertFalse(copied.containsKey("_sampleAliceHomePage000"));
			// Exactly the copied items are deleted from the source.
			assertEquals(copied.keySet(), byItemId(moved.get("deleted"), "type").keySet());

			Map<String, String> pages = byItemId(moved.get("pages"), "content");
			// Links in the overview page are rewritten to the target URL, keeping the label.
			assertTrue(pages.get("_sampleOverviewPage0000").contains("[[" + TARGET + SPEC + "|specification]]"));
			// The extra page is reported with its content unchanged, still naming the source
			// server.
			assertEquals("[[" + TestServer.get().getURL() + SPEC + "|spec]]", pages.get(old.getItemId().getUuidValue()));
			// The extra page is deleted from the source like the other moved pages.
			assertFalse(items.itemExists(old));
			assertTrue(items.itemExists(handle(IWikiPage.ITEM_TYPE, "_sampleAliceHomePage000")));
		} finally {
			// Saves back each recorded item the move removed; the extra page was not recorded and
			// stays deleted.
			for (IItem item : before) {
				if (!items.itemExists(item)) {
					items.saveItem(item);
				}
			}
		}
	}
}
