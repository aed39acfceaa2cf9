/*
 * Tests the plan service's work item data operations through PlanRest: attribute values and value
 * sets, workflows, timelines, team area paths, release contributions, reference filtering, state
 * transitions, and the statuses for bad input. Answers carry an "items" array whose references are
 * resolved against the response's referenced objects with PlanRest.referenced. The state
 * transition test changes a work item's state and resets it in a finally block.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.TestServer;

/** Work item data for the plan editor. */
public class WorkItemDataTest {

	@Test
	public void attributeValuesAndValueSets() throws Exception {
		// The attribute parameter "a" repeats, and the items come back in request order: duration,
		// summary, dueDate, internalPriority.
		JsonNode values = PlanRest.post("getWorkItemAttributeValues", "h", PlanRest.workItem(5), "a", "duration", "a", "summary", "a", "dueDate", "a", "internalPriority");
		assertEquals(Arrays.asList("43200000", "Export a plan", "_sM_UI_9bEd24fuo2IY3YYw"), Arrays.asList(values.get("items").get(0).asText(),
				values.get("items").get(1).asText(), values.get("items").get(2).asText()));
		// The priority value is a reference, resolved here to its literal's label.
		assertEquals("Low", PlanRest.referenced(values, values.get("items").get(3).asText()).get("label").asText());
		// Both sides become sorted sets, so the order of the referenced attributes does not
		// matter.
		assertEquals(new java.util.TreeSet<String>(Arrays.asList("Estimate", "Summary", "Due Date", "Priority")), new java.util.TreeSet<String>(PlanRest.referencedLabels(values, ":Attribute")));
		JsonNode sets = PlanRest.post("getWorkItemAttributeValueSets", "h", PlanRest.workItem(5), "a", "internalPriority");
		List<String> literals = new ArrayList<String>();
		// The first mapping of the value set lists literal references in order; each one is
		// resolved to its label.
		for (JsonNode literal : PlanRest.referenced(sets, sets.get("items").get(0).asText()).get("mappings").get(0).get("values")) {
			literals.add(PlanRest.referenced(sets, literal.asText()).get("label").asText());
		}
		assertEquals(Arrays.asList("Unassigned", "High", "Medium", "Low"), literals);
	}

	@Test
	public void workflowsTimelinesTeamAreaPathAndRelease() throws Exception {
		JsonNode workflows = PlanRest.post("getWorkflows", "projectAreaId", PlanRest.PROJECT_AREA);
		assertEquals(Arrays.asList("Agile Workflow", "Defect Workflow"), PlanRest.labels(workflows, "items"));
		// A workflow state is addressed by project area, workflow key and state id, joined with
		// '|'.
		JsonNode done = PlanRest.referenced(workflows, "object:com.ibm.team.workitem:WorkflowState;_sampleProjectAreaMain0|agile|done");
		assertEquals(2, done.get("stateGroup").asInt());
		assertEquals(4, PlanRest.referenced(workflows, "object:com.ibm.team.workitem:WorkflowState;_sampleProjectAreaMain0|defect|working").get("stateGroup").asInt());
		JsonNode timelines = PlanRest.post("getTimelines", "projectAreaId", PlanRest.PROJECT_AREA);
		assertEquals("item:com.ibm.team.process:DevelopmentLine;_sampleTimelineMain0000",
				PlanRest.referenced(timelines, timelines.get("items").get(0).asText()).get("timelines").get(0).asText());
		JsonNode path = PlanRest.get("teamAreaPath", "teamAreaId", "_sampleTeamAreaAlpha000");
		assertEquals("/Team Alpha", PlanRest.referenced(path, path.get("items").get(0).asText()).get("path").asText());
		JsonNode release = PlanRest.post("getContributesToRelease", "projectAreaId", PlanRest.PROJECT_AREA, "handles", PlanRest.workItem(3));
		JsonNode contribution = PlanRest.referenced(release, release.get("items").get(0).asText());
		assertEquals("release1|3", contribution.get("itemId").asText());
		// The expected end date is the start of that day in the JVM's default zone, computed the
		// same way the server is expected to, so the test holds in any zone.
		assertEquals(LocalDate.parse("2027-01-22").atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), contribution.get("earliestContributesToEndDate").asLong());
		// The reference under the "f" prefix comes back rebased onto the "t" prefix; the one
		// outside that prefix is dropped.
		JsonNode references = PlanRest.post("getCALMFilteredReferences", "f", "https://rm.example/", "t", "https://rm2.example/", "u", "https://rm.example/req/1", "u", "https://qm.example/t/2");
		assertEquals("[\"https://rm2.example/req/1\"]", references.get("items").toString());
	}

	@Test
	public void stateTransitionIntoAStateGroup() throws Exception {
		// Moves work item 10 into the working state; the finally block sets it back to open.
		assertEquals(200, TestServer.request("POST", "workitem/save", "id=10&internalState=working").status);
		try {
			// Target group 4 is the group of the defect workflow's working state, asserted above.
			// From there exactly one transition is offered, and none for group 2.
			JsonNode inProgress = PlanRest.post("getStateTransition", "projectAreaId", PlanRest.PROJECT_AREA, "handles", PlanRest.workItem(10), "targetStateGroup", "4");
			assertEquals("[\"object:com.ibm.team.workitem:StateTransition;open|working|10\"]", inProgress.get("items").toString());
			assertEquals(0, PlanRest.post("getStateTransition", "projectAreaId", PlanRest.PROJECT_AREA, "handles", PlanRest.workItem(10), "targetStateGroup", "2").get("items").size());
		} finally {
			TestServer.request("POST", "workitem/save", "id=10&internalState=open");
		}
	}

	@Test
	public void malformedHandlesAndUnknownAttributesOrTeams() throws Exception {
		// A work item handle with no item id is malformed and gives 400.
		assertEquals(400, PlanRest.call("POST", PlanRest.PLANS + "getWorkItemAttributeValues", "h", "item:com.ibm.team.workitem:WorkItem", "a", "summary").status);
		TestServer.Response unknown = PlanRest.call("POST", PlanRest.PLANS + "getWorkItemAttributeValues", "h", PlanRest.workItem(5), "a", "noSuchAttribute");
		assertEquals(400, unknown.status);
		// An unknown attribute gives 400 with a plain-text message that names the attribute.
		assertEquals("Unknown attribute noSuchAttribute", unknown.text());
		// A well-formed team area id with no team area gives 404.
		assertEquals(404, PlanRest.call("GET", PlanRest.PLANS + "teamAreaPath", "teamAreaId", "_sampleTeamAreaGamma000").status);
	}
}
