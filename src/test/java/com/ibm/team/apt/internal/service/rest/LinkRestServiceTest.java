/*
 * Tests the link service's getLinks form call and its configuration URI lookup against the sample
 * repository. Work item handles are built from the work item server's lookup by number. links
 * posts a form to getLinks, demands status 200 and parses the JSON. referenced then picks the
 * entry of a given item type out of referencedItems. The form uses h for a handle, m for which end
 * to match and t for a link type filter; u carries URIs.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.team.workitem.service.IWorkItemServer;

import org.junit.Test;

import standin.TestServer;
import standin.TestServer.Response;
import standin.WorkItemServer;

/** The links of work items and plans, and the configuration URI of the plan editor's link dialog. */
public class LinkRestServiceTest {

	/**
	 * The path ends in a slash so that an operation name can be appended directly.
	 */
	private static final String PATH = "service/com.ibm.team.apt.internal.service.rest.ILinkRestService/";
	private static final String PARENT = "com.ibm.team.workitem.linktype.parentworkitem";
	private static final String REQUIREMENTS = "com.ibm.team.apt.linktype.requirements";
	/**
	 * The Sprint 1 plan's handle; swapping its trailing digits gives a plan that does not exist.
	 */
	private static final String PLAN = "item:com.ibm.team.apt:IterationPlanRecord;_sampleSprint1Plan00000";

	/** The UI handle of the sample's work item with the number. */
	private static String workItem(int id) throws Exception {
		// The cast reaches the test server's WorkItemServer, whose findWorkItem looks a work item
		// up by the number the sample uses.
		WorkItemServer server = (WorkItemServer) TestServer.get().getService(IWorkItemServer.class);
		return "item:com.ibm.team.workitem:WorkItem;" + server.findWorkItem(id).getItemId().getUuidValue();
	}

	private static JsonNode links(String form) throws Exception {
		Response response = TestServer.request("POST", PATH + "getLinks", form);
		// The response text is the assertion message, so a failed call shows the server's error.
		assertEquals(response.text(), 200, response.status);
		return new ObjectMapper().readTree(response.body);
	}

	/** The referenced item of the kind (link or link type). */
	private static JsonNode referenced(JsonNode result, String itemType) {
		// Returns the first entry of the kind. A result with two links would have only one of them
		// checked.
		for (JsonNode item : result.get("referencedItems")) {
			if (item.get("itemType").asText().equals(itemType)) {
				return item;
			}
		}
		throw new AssertionError("No " + itemType + " in " + result);
	}

	@Test
	public void linksOfAWorkItemAndOfThePlan() throws Exception {
		String child = workItem(2);
		// Work item 2 as source, filtered to the parent link type, gives its single link to work
		// item 1.
		JsonNode result = links("h=" + child + "&m=1&t=" + PARENT);
		assertEquals(1, result.get("items").size());
		JsonNode link = referenced(result, "item:com.ibm.team.links:Link");
		// The items list holds link handles, and this one's id must equal the referenced link's
		// itemId.
		assertEquals(result.get("items").get(0).asText(), "item:com.ibm.team.links:Link;" + link.get("itemId").asText());
		assertEquals("object:com.ibm.team.links:LinkType;" + PARENT, link.get("linkType").asText());
		assertEquals(child, link.get("sourceItem").asText());
		assertEquals(workItem(1), link.get("targetItem").asText());
		// sourceUri is the server URL, then the work item path, then the UUID taken after the
		// handle's semicolon.
		assertEquals(TestServer.get().getURL() + "item/com.ibm.team.workitem/WorkItem/" + child.substring(child.indexOf(';') + 1), link.get("sourceUri").asText());
		JsonNode type = referenced(result, "object:com.ibm.team.links:LinkType");
		assertEquals("Children", type.get("sourceEndPoint").get("label").asText());
		assertEquals("Parent", type.get("targetEndPoint").get("label").asText());
		assertEquals("item:com.ibm.team.workitem:WorkItem", type.get("targetEndPoint").get("referencedItemType").asText());

		// Without t, links of every type are returned. Only the first referenced link is checked;
		// its target URI carries a configuration context query.
		JsonNode plan = referenced(links("h=" + PLAN + "&m=1"), "item:com.ibm.team.links:Link");
		assertEquals(PLAN, plan.get("sourceItem").asText());
		assertEquals("https://rm.example/collections/1?oslc_config.context=https%3A%2F%2Fconfig.example%2Fgc%2Fr1", plan.get("targetUri").asText());
	}

	@Test
	public void endsTypesAndBadURIs() throws Exception {
		// m=1 matches the handles as sources, m=2 as targets, 3 both
		assertEquals(0, links("h=" + workItem(2) + "&m=2").get("items").size());
		// Work item 1 is the parent, so it is found only as a target: m=2 and m=3 each give its
		// one link, while m=1 gives none.
		assertEquals(1, links("h=" + workItem(1) + "&m=2").get("items").size());
		assertEquals(0, links("h=" + workItem(1) + "&m=1").get("items").size());
		assertEquals(1, links("h=" + workItem(1) + "&m=3&t=" + PARENT).get("items").size());
		// A link type filter the link does not have leaves nothing.
		assertEquals(0, links("h=" + workItem(2) + "&m=1&t=" + REQUIREMENTS).get("items").size());
		// without handles the result is empty, whatever the URIs
		assertEquals(0, links("m=3&u=https://rm.example/collections/1").get("items").size());
		// A URI with a space fails the whole call with 400 instead of giving an empty result.
		assertEquals(400, TestServer.request("POST", PATH + "getLinks", "h=" + PLAN + "&m=1&u=a b").status);
	}

	@Test
	public void configurationUriOfTheLinkDialog() throws Exception {
		// The plan with the requirements link type maps to a configuration URI; an unknown link
		// type gives JSON null.
		assertEquals("\"https://config.example/gc/r1\"", configurationUri(PLAN, REQUIREMENTS));
		assertEquals("null", configurationUri(PLAN, "com.ibm.team.apt.linktype.unknown"));
		// a work item link type that the process specification maps: the release of the planned-for iteration
		assertEquals("\"https://config.example/gc/r1\"", configurationUri(workItem(2), "com.ibm.team.workitem.linktype.implementsRequirement"));
		assertEquals("null", configurationUri(workItem(2), "com.ibm.team.workitem.linktype.elaboratedBy"));
		// Changing the handle's last digits names no plan, so the service answers 404 instead of
		// null.
		assertEquals(404, TestServer.get(PATH + "configurationUriForLinkDialogInlinePlanEditor?itemHandle=" + PLAN.replace("00000", "00001") + "&linkTypeId=" + REQUIREMENTS).status);
	}

	private static String configurationUri(String itemHandle, String linkTypeId) throws Exception {
		Response response = TestServer.get(PATH + "configurationUriForLinkDialogInlinePlanEditor?itemHandle=" + itemHandle + "&linkTypeId=" + linkTypeId);
		assertEquals(response.text(), 200, response.status);
		return response.text();
	}
}
