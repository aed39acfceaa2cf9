/*
 * Reads page labels from the label service: the plan overview page is labelled "Overview", and
 * another page gets its own name.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.TestServer;

/** The label of an overview page and of another page through the label service. */
public class WikiPageServerLabelProviderTest {

	private static String label(String pageId) throws Exception {
		// The label text is taken without checking the status, so a response without "text" fails
		// with a NullPointerException.
		return new ObjectMapper().readTree(TestServer.get("label?type=com.ibm.team.apt.WikiPage&itemId=" + pageId).body).get("text").asText();
	}

	@Test
	public void overviewAndNamedPage() throws Exception {
		// The overview page's own name is empty, as setup creates it, yet its label is "Overview".
		assertEquals("Overview", label("_sampleOverviewPage0000"));
		assertEquals("Release notes", label("_sampleTeamAlphaNotes00"));
	}
}
