/*
 * Renders work items' notes attribute, written as wiki markup, through the presentation endpoint
 * and parses the JSON answer. The image test saves an attachment under the plan's overview page
 * with WikiServiceTest's helpers and links it from work item 4's notes. Afterwards it clears the
 * notes and deletes the attachment, so item 4 again renders empty.
 */
package com.ibm.team.apt.internal.service.markup;

import static org.junit.Assert.assertEquals;

import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.service.wiki.WikiServiceTest;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayInputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.TestServer;

/** A work item's wiki attribute rendered as XHTML in a web context; no value renders nothing. */
public class WikiPresentationMarkupPartTest {

	/**
	 * Uses the web context by default.
	 */
	private static JsonNode part(int workItem) throws Exception {
		return part(workItem, "web");
	}

	private static JsonNode part(int workItem, String context) throws Exception {
		return new ObjectMapper().readTree(TestServer.get("workitem/presentation?part=wiki&attribute=notes&id=" + workItem + "&context=" + context).body);
	}

	@Test
	public void wikiAttributeAsXhtml() throws Exception {
		JsonNode notes = part(3);
		assertEquals("Notes", notes.get("name").asText());
		// Wiki links become anchors, and literal HTML in the text is escaped rather than rendered.
		assertEquals("<p>Agreed in the review:<br/>see the <a href=\"https://design.example.org/sign-in\">sign-in design</a>"
				+ " &amp; &lt;b&gt;the mock-ups&lt;/b&gt;.</p>", notes.get("content").asText());
		// Work item 4 has no notes value, so its content is the empty string.
		assertEquals("", part(4).get("content").asText());
	}

	@Test
	public void imageAttachmentsShowOnlyInPrint() throws Exception {
		IWikiPageAttachment image = (IWikiPageAttachment) IWikiPageAttachment.ITEM_TYPE.createItem();
		image.setOwner((IWikiPageHandle) WikiServiceTest.wiki().findPageUsingOwner(WikiServiceTest.PLAN, "overview"));
		image.setName("chart.gif");
		// Stores three bytes as image/gif content; the length argument of 3 matches the stream.
		image.setContent(TestServer.get().getService(IContentService.class).storeContent3("image/gif", null, LineDelimiter.LINE_DELIMITER_NONE,
				new ByteArrayInputStream(new byte[] { 'G', 'I', 'F' }), 3, null, null));
		// Keeps the saved copy, which carries the item id used in the link.
		image = WikiServiceTest.wiki().saveAttachment(image);
		String link = "item/com.ibm.team.apt/WikiPageAttachment/" + image.getItemId().getUuidValue();
		try {
			// Saves the wiki link syntax [[target|label]] into item 4's notes through the form
			// endpoint.
			assertEquals(200, TestServer.request("POST", "workitem/save", "id=4&notes=[[" + link + "|chart]]").status);
			assertEquals("<p><a href=\"" + link + "\">chart</a></p>", part(4).get("content").asText());
			// The print context renders the same link as an img, with the label as alt text.
			assertEquals("<p><img src=\"" + link + "\" alt=\"chart\"/></p>", part(4, "print").get("content").asText());
		} finally {
			// Clearing the notes restores the empty rendering that wikiAttributeAsXhtml expects
			// for item 4.
			TestServer.request("POST", "workitem/save", "id=4&notes=");
			WikiServiceTest.wiki().deleteAttachment(image);
		}
	}
}
