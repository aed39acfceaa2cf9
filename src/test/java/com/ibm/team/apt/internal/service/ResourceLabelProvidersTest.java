/*
 * Checks labels of resource items in two ways. Through the label endpoint, an allocation is
 * labelled with its contributor's user id and has a null image, and an absence is labelled with
 * its summary. Calling the server label provider directly with handles gives the stored
 * allocation's text, and null for a handle whose item does not exist.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.foundation.service.IFoundationServerService;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.repository.common.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.TestServer;

/** Labels of an allocation (its contributor's user id) and of an absence (its summary). */
public class ResourceLabelProvidersTest {

	private static JsonNode label(String itemId, String type) throws Exception {
		// The short type name is appended to the com.ibm.team.apt. prefix, so
		// "WorkResourceDetails" becomes com.ibm.team.apt.WorkResourceDetails.
		return new ObjectMapper().readTree(TestServer.get("label?itemId=" + itemId + "&type=com.ibm.team.apt." + type).body);
	}

	@Test
	public void allocationAndAbsence() throws Exception {
		JsonNode allocation = label("_sampleAllocationAlice0", "WorkResourceDetails");
		assertEquals("alice", allocation.get("text").asText());
		// isNull needs the field to be present with a JSON null, because a missing field would
		// make get return null and throw.
		assertTrue(allocation.get("imageUrl").isNull());
		assertEquals("Autumn holiday", label("_sampleAbsenceAlice0000", "ContributorAbsence").get("text").asText());
	}

	/** A handle is labelled by its stored allocation; one whose allocation is gone has no text. */
	@Test
	public void allocationHandles() throws Exception {
		// The provider is called in process, without HTTP, so only a handle is passed and the
		// provider fetches the item itself.
		IServerLabelProvider labels = TestServer.get().getService(IFoundationServerService.class).getServerLabelProvider();
		assertEquals("alice", labels.getText(IWorkResourceDetails.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleAllocationAlice0"), null)));
		// A handle whose id matches no stored allocation gives null text rather than an exception.
		assertNull(labels.getText(IWorkResourceDetails.ITEM_TYPE.createItemHandle(UUID.valueOf("_noSuchAllocation000000"), null)));
	}
}
