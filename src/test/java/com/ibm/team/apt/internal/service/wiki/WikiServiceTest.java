/*
 * Tests wiki pages and attachments through the wiki server service, attachment downloads over
 * HTTP, and saving page source through the plan REST service. The static helpers are shared with
 * the feed test: handle builds item handles, wiki gets the service, content and text convert
 * between strings and stored content, save stores new text on a working copy, and as runs a call
 * under another user. Tests that change shared sample pages restore them in finally blocks.
 */
package com.ibm.team.apt.internal.service.wiki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.IWikiServerService;
import com.ibm.team.apt.internal.common.wiki.WikiPageExistsException;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import standin.TestServer;
import standin.TestServer.Response;

/** A plan's wiki pages and attachments through the registry and the plan REST service, the attachment download, and the refusals. */
public class WikiServiceTest {

	/**
	 * Attachment item ids are appended directly after "itemId=".
	 */
	public static final String ATTACHMENTS = "service/com.ibm.team.apt.internal.common.wiki.IWikiPageAttachmentService?itemId="; //$NON-NLS-1$
	static final String WIKI_SOURCE = "service/com.ibm.team.apt.internal.service.rest.IPlanRestService/wikiSource"; //$NON-NLS-1$
	public static final IItemHandle PLAN = handle(IIterationPlanRecord.ITEM_TYPE, "_sampleSprint1Plan00000");
	public static final IItemHandle TEAM_ALPHA = handle(ITeamArea.ITEM_TYPE, "_sampleTeamAreaAlpha000");

	/**
	 * The handle has no state id, so it refers to the item's current state.
	 */
	public static IItemHandle handle(IItemType type, String itemId) {
		return type.createItemHandle(UUID.valueOf(itemId), null);
	}

	public static IWikiServerService wiki() throws Exception {
		return TestServer.get().getService(IWikiServerService.class);
	}

	public static IContent content(String text) throws Exception {
		// Stores the text as plain-text content; wiki pages and attachments take the returned
		// content.
		return TestServer.get().getService(IContentService.class).storeText("text/plain", text, null);
	}

	public static String text(IContent content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The content is streamed into memory and decoded as UTF-8.
		TestServer.get().getService(IContentService.class).retrieveContent(content, bytes);
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Saves the page with the text as its content. */
	public static IWikiPage save(IWikiPage page, String text) throws Exception {
		// Changes go onto a working copy; the saved page comes back from savePage with a new
		// state.
		IWikiPage copy = (IWikiPage) page.getWorkingCopy();
		copy.setContent(content(text));
		return wiki().savePage(copy);
	}

	/** Runs the call as the contributor of the user id (the server's user setting). */
	public static <T> T as(String userId, Callable<T> call) throws Exception {
		TestServer.get();
		// Server calls read the acting user from the "user" setting.
		TestServer.SETTINGS.setProperty("user", userId);
		try {
			return call.call();
		} finally {
			// Removed even when the call throws, so later calls run as the default user.
			TestServer.SETTINGS.remove("user");
		}
	}

	private static List<String> names(IWikiPageAttachment[] attachments) {
		List<String> names = new ArrayList<String>();
		for (IWikiPageAttachment attachment : attachments) {
			names.add(attachment.getName());
		}
		return names;
	}

	@Test
	public void planPageWithAttachment() throws Exception {
		IWikiPage page = wiki().createPageUsingOwnerWithContent(PLAN, "retro", "Retrospective", "What went well");
		IWikiPage saved = save(page, "What went well: the demo");
		// Saving gives the page a new state id.
		assertNotEquals(page.getStateId(), saved.getStateId());
		assertEquals("What went well: the demo", text(wiki().findPageUsingOwner(PLAN, "retro").getContent()));
		List<String> pages = new ArrayList<String>();
		for (IWikiPage each : wiki().findAllPagesUsingOwner(PLAN)) {
			pages.add(each.getWikiID());
		}
		assertTrue(pages.contains("overview") && pages.contains("retro"));
		// Pages can also be found by path: owner kind, owner names, then the page id.
		assertEquals("Release notes", wiki().findPageUsingPath("teamarea/Sample Project/Team Alpha/notes").getName());

		IWikiPageAttachment attachment = (IWikiPageAttachment) IWikiPageAttachment.ITEM_TYPE.createItem();
		attachment.setOwner(saved);
		attachment.setName("retro notes.txt");
		attachment.setContent(content("keep the demo"));
		attachment = wiki().saveAttachment(attachment);
		// The saved attachment is listed first, followed by the two images the page already has.
		assertEquals(List.of("retro notes.txt", "complete.gif", "progress.gif"), names(wiki().findAttachments(saved)));
		// With this User-Agent the filename is sent plainly in Content-Disposition; without one,
		// the image download below uses the encoded filename* form.
		Response download = TestServer.request("GET", ATTACHMENTS + attachment.getItemId().getUuidValue(), null, "User-Agent", "Chrome");
		assertEquals(200, download.status);
		assertEquals("text/plain;charset=utf-8", download.type);
		assertEquals("attachment; filename=retro notes.txt", download.header("Content-Disposition"));
		assertEquals("keep the demo", download.text());
		wiki().deleteAttachment(attachment);
		assertEquals(List.of("complete.gif", "progress.gif"), names(wiki().findAttachments(saved)));

		wiki().deletePage(saved);
		assertNull(wiki().findPageUsingOwner(PLAN, "retro"));
	}

	@Test
	public void contributorPageSharedImagesAndRefusals() throws Exception {
		IItemHandle bob = handle(IContributor.ITEM_TYPE, "_sampleContributorBob00");
		IWikiPage todo = as("bob", () -> wiki().createPageUsingOwner(bob, "todo", "Todo"));
		assertEquals("Todo", wiki().findPageUsingPath("user/bob/todo").getName());
		// The new page's first attachment is the shared complete.gif image.
		IWikiPageAttachment complete = wiki().findAttachments(todo)[0];
		Response image = TestServer.get(ATTACHMENTS + complete.getItemId().getUuidValue());
		assertTrue(image.type.startsWith("image/gif"));
		assertEquals("attachment; filename*=utf-8''complete.gif", image.header("Content-Disposition"));
		// The downloaded image bytes equal the icon file in the resources.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/icons/html/complete.gif")), image.body);
		// A malformed attachment id gives 400 with an empty body.
		assertEquals(400, TestServer.get(ATTACHMENTS + "xyz").status);
		assertEquals(0, TestServer.get(ATTACHMENTS + "xyz").body.length);

		IWikiPage home = wiki().findPageUsingPath("user/alice/home");
		try {
			// Saving another user's home page as "bob" must throw PermissionDeniedException; the
			// next assertion shows the text is unchanged.
			as("bob", () -> save(home, "Bob was here"));
			fail();
		} catch (PermissionDeniedException e) {
			// bob is no administrator
		}
		assertEquals("Welcome to the home page of Alice Archer.\n", text(wiki().findPageUsingPath("user/alice/home").getContent()));
		as("bob", () -> {
			wiki().deletePage(todo);
			return null;
		});
		try {
			// Page ids are unique per owner, so the plan cannot get a second "overview"; the team
			// area has no page of that id.
			wiki().createPageUsingOwner(PLAN, "overview", "Another overview");
			fail();
		} catch (WikiPageExistsException e) {
			// the plan has a page of that id
		}
		assertNull(wiki().findPageUsingOwner(TEAM_ALPHA, "overview"));
	}

	@Test
	public void pageSourceSavedThroughThePlanRestService() throws Exception {
		IWikiPage overview = wiki().findPageUsingOwner(PLAN, "overview");
		String text = text(overview.getContent());
		// The form ends with an empty pageStateId so each request can append the state id it wants
		// to send.
		String form = "planId=_sampleSprint1Plan00000&pageId=overview&wikiSource=" + URLEncoder.encode("Goals: sign in.", "UTF-8") + "&pageStateId=";
		try {
			// The page's current state id is accepted and the source is saved.
			Response saved = TestServer.request("POST", WIKI_SOURCE, form + overview.getStateId().getUuidValue());
			assertEquals(saved.text(), 200, saved.status);
			com.fasterxml.jackson.databind.JsonNode page = new com.fasterxml.jackson.databind.ObjectMapper().readTree(saved.body);
			assertEquals("overview", page.get("wikiId").asText());
			assertEquals("Goals: sign in.", page.get("wikiSource").asText());
			assertEquals("Goals: sign in.", text(wiki().findPageUsingOwner(PLAN, "overview").getContent()));

			// The same state id is stale after the first save, so the request fails with 500 and
			// names the page.
			Response stale = TestServer.request("POST", WIKI_SOURCE, form + overview.getStateId().getUuidValue());
			assertEquals(500, stale.status);
			assertEquals("The page overview changed", stale.text());
			// With this Authorization header and no state id, the request is refused with 403.
			assertEquals(403, TestServer.request("POST", WIKI_SOURCE, form, "Authorization", "Basic Y2Fyb2w6").status);
		} finally {
			// Restores the overview page's original text, whatever the test did.
			save(wiki().findPageUsingOwner(PLAN, "overview"), text);
		}
	}
}
