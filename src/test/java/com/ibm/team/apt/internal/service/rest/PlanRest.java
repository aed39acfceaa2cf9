/*
 * Shared helpers for the plan service tests. They build a form or query string from name and value
 * pairs, send it through TestServer, demand status 200 and parse the body with Jackson. The read
 * helpers then follow a result's handle lists into its referencedItems. A handle's type part and
 * UUID are matched against each entry's itemType and itemId.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.TestServer;

/** Calls of the plan REST services of the test server, and what their results hold. */
final class PlanRest {

	/**
	 * The base paths end in a slash so that an operation name can be appended directly.
	 */
	static final String PLANS = "service/com.ibm.team.apt.internal.service.rest.IPlanRestService/";
	static final String PROCESS = "service/com.ibm.team.apt.internal.service.rest.IPlanProcessRestService/";
	static final String PROJECT_AREA = "_sampleProjectAreaMain0";
	static final String SPRINT1_PLAN = "_sampleSprint1Plan00000";
	static final String SPRINT2_PLAN = "_sampleSprint2Plan00000";
	/**
	 * Prefix that turns a plan's item id into its UI handle.
	 */
	static final String PLAN_HANDLE = "item:com.ibm.team.apt:IterationPlanRecord;";

	private PlanRest() {
	}

	/** The response of a call of the plan REST service; parameters are name, value, name, value... */
	static TestServer.Response call(String method, String path, String... parameters) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs are read two at a time, and a trailing name without a value is dropped. Only
		// values are URL encoded, and repeated names such as h give repeated parameters.
		for (int i = 0; i + 1 < parameters.length; i += 2) {
			form.append(form.length() == 0 ? "" : "&").append(parameters[i]).append('=').append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8));
		}
		// GET puts the form in the query string, adding the question mark only when the form is
		// not empty; other methods send the form as the body.
		return method.equals("GET") ? TestServer.get(path + (form.length() == 0 ? "" : "?" + form)) : TestServer.request(method, path, form.toString());
	}

	/** The JSON answer of a call that succeeds. */
	static JsonNode json(String method, String path, String... parameters) throws Exception {
		TestServer.Response response = call(method, path, parameters);
		// The response text is the assertion message, so a failing call shows the server's error.
		assertEquals(response.text(), 200, response.status);
		return new ObjectMapper().readTree(response.body);
	}

	static JsonNode get(String op, String... parameters) throws Exception {
		return json("GET", PLANS + op, parameters);
	}

	static JsonNode post(String op, String... parameters) throws Exception {
		return json("POST", PLANS + op, parameters);
	}

	/** The UI handle of the sample's work item of the number. */
	static String workItem(int number) throws Exception {
		// Scans every work item of the test server for the number and throws when none has it.
		for (IItem item : TestServer.items(IWorkItem.ITEM_TYPE)) {
			if (((IWorkItem) item).getId() == number) {
				return "item:com.ibm.team.workitem:WorkItem;" + item.getItemId().getUuidValue();
			}
		}
		throw new IllegalArgumentException("No work item " + number);
	}

	/** The referenced item the handle names, or null. */
	static JsonNode referenced(JsonNode result, String handle) {
		// A handle is its type, a semicolon, then its id. A handle without a semicolon makes
		// parts[1] throw.
		String[] parts = handle.split(";");
		for (JsonNode item : result.get("referencedItems")) {
			// path, unlike get, gives a missing node for an absent field, so an entry without
			// these fields fails to match instead of throwing.
			if (parts[0].equals(item.path("itemType").asText()) && parts[1].equals(item.path("itemId").asText())) {
				return item;
			}
		}
		return null;
	}

	/** The label of each item of the result (null when its data was not built), in order. */
	static List<String> labels(JsonNode result, String list) {
		List<String> labels = new ArrayList<String>();
		for (JsonNode handle : result.get(list)) {
			JsonNode item = referenced(result, handle.asText());
			// A handle with no referenced entry gives null, which keeps the list aligned with the
			// result's order.
			labels.add(item == null ? null : item.path("label").asText());
		}
		return labels;
	}

	/** The labels of the referenced items of the item type (its qualified name ends with it). */
	static List<String> referencedLabels(JsonNode result, String itemType) {
		List<String> labels = new ArrayList<String>();
		for (JsonNode item : result.get("referencedItems")) {
			// endsWith lets callers pass a suffix such as :WorkItem.
			if (item.path("itemType").asText().endsWith(itemType)) {
				labels.add(item.path("label").asText());
			}
		}
		return labels;
	}
}
