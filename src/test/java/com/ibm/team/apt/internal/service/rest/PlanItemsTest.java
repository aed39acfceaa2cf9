/*
 * Tests the plan service's item listing, parent lookup, item fetches, plan and shared plan mode
 * updates, and plan deletion against the sample Sprint plans. Calls go through PlanRest, whose
 * labels helper maps a result's handle list to the labels of the referenced items, with null where
 * an item's data was not built. Tests that change the repository undo the change in finally, so
 * the shared sample stays as other tests expect it. They change it through putContent,
 * workitem/save, putItems or direct saves.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ibm.team.repository.service.IRepositoryItemService;
import standin.TestServer;

/** The items of a plan; a plan's and a shared plan mode's changes; deleted plans. */
public class PlanItemsTest {

	/**
	 * The UI handle of the Sprint 2 plan, used where an operation takes h rather than planId.
	 */
	private static final String SPRINT2 = PlanRest.PLAN_HANDLE + PlanRest.SPRINT2_PLAN;

	private static JsonNode planItems(String planId, String... parameters) throws Exception {
		// planId comes first, followed by the caller's name and value pairs in their given order.
		List<String> all = new ArrayList<String>(Arrays.asList("planId", planId));
		all.addAll(Arrays.asList(parameters));
		return PlanRest.get("planItems", all.toArray(new String[0]));
	}

	/** The labels in text order, the items without data last (the order of items is not fixed). */
	private static List<String> sorted(List<String> labels) {
		// Sorts in place and returns the same list. Null labels go after all text labels, so the
		// number of items without data can be asserted by position.
		labels.sort(java.util.Comparator.nullsLast(java.util.Comparator.naturalOrder()));
		return labels;
	}

	@Test
	public void itemsOfTheSprint2Plan() throws Exception {
		JsonNode result = planItems(PlanRest.SPRINT2_PLAN);
		// The items list also holds a fourth handle, work item 6, which has no referenced data;
		// its label is null and it sorts last.
		assertEquals(4, result.get("count").asInt());
		// 5 has no parent, 12 is a child of 5 owned by someone else, 9's parent is no plan item;
		// 6 is a child of 5 in its group: not included, its data is not built
		assertEquals(Arrays.asList("12: Document the plan view", "5: Export a plan", "9: Review the estimates", null), sorted(PlanRest.labels(result, "items")));
		// Index 3 of the unsorted list is checked to be work item 6, the handle without data.
		assertEquals(PlanRest.workItem(6), result.get("items").get(3).asText());
		assertEquals(Arrays.asList("1: Plan the release backlog", "2: Set up the build"), PlanRest.labels(planItems(PlanRest.SPRINT1_PLAN), "items"));
		// With the backlog plan view, only 5 and 9 have data and two handles have none.
		assertEquals(Arrays.asList("5: Export a plan", "9: Review the estimates", null, null),
				sorted(PlanRest.labels(planItems(PlanRest.SPRINT2_PLAN, "planViewId", "com.ibm.team.apt.planmode.backlog"), "items")));
	}

	@Test
	public void restrictedScopeLeavesTheOtherItemsDescoped() throws Exception {
		// Stores a restricted scope that keeps only Story items; the finally block clears it again
		// by storing null.
		PlanRest.post("putContent", "h", SPRINT2, "c", "{\"restrictedScope\":[{\"attribute\":\"type\",\"value\":\"Story\",\"sign\":true}]}");
		try {
			assertTrue(PlanRest.call("GET", PlanRest.PLANS + "content", "h", SPRINT2).text().contains("restrictedScope="));
			// With flags 512 only story 5 is listed, yet all four work items still appear among
			// the referenced items. Without the flag the count stays 4.
			JsonNode scoped = planItems(PlanRest.SPRINT2_PLAN, "flags", "512");
			assertEquals(1, scoped.get("count").asInt());
			assertEquals(Arrays.asList("5: Export a plan"), PlanRest.labels(scoped, "items"));
			List<String> descoped = PlanRest.referencedLabels(scoped, ":WorkItem");
			Collections.sort(descoped);
			assertEquals(Arrays.asList("12: Document the plan view", "5: Export a plan", "6: Write the release notes", "9: Review the estimates"), descoped);
			assertEquals(4, planItems(PlanRest.SPRINT2_PLAN).get("count").asInt());
		} finally {
			PlanRest.post("putContent", "h", SPRINT2, "c", "{\"restrictedScope\":null}");
		}
		// After clearing, the plan content reads back as an empty JSON string.
		assertEquals("\"\"", PlanRest.call("GET", PlanRest.PLANS + "content", "h", SPRINT2).text());
	}

	@Test
	public void itemMovedToAnotherSprintLeavesThePlan() throws Exception {
		// Moves work item 9 to Sprint 1, which drops the plan's count to 3. The finally block
		// moves it back, so the count returns to 4.
		assertEquals(200, TestServer.request("POST", "workitem/save", "id=9&target=_sampleIterationSprint1").status);
		try {
			assertEquals(3, planItems(PlanRest.SPRINT2_PLAN).get("count").asInt());
			assertTrue(PlanRest.labels(planItems(PlanRest.SPRINT2_PLAN), "items").indexOf("9: Review the estimates") < 0);
		} finally {
			TestServer.request("POST", "workitem/save", "id=9&target=_sampleIterationSprint2");
		}
		assertEquals(4, planItems(PlanRest.SPRINT2_PLAN).get("count").asInt());
	}

	@Test
	public void parentsAndItemsByHandle() throws Exception {
		JsonNode withParents = PlanRest.get("planItemsWithParents", "planId", PlanRest.SPRINT2_PLAN);
		// Entry 4 of planItemsWithParents is taken by position; its referenced data lists one
		// parent, whose handle starts with work item 8.
		JsonNode parents = PlanRest.referenced(withParents, withParents.get("items").get(4).asText());
		assertEquals(1, parents.get("items").size());
		assertTrue(parents.get("items").get(0).asText().startsWith(PlanRest.workItem(8)));
		// getParentItems for work item 9 references its parent, work item 8.
		JsonNode parentItems = PlanRest.post("getParentItems", "planId", PlanRest.SPRINT2_PLAN, "handles", PlanRest.workItem(9));
		assertEquals(Arrays.asList("8: Print a plan"), PlanRest.referencedLabels(parentItems, ":WorkItem"));
		// getItems2 takes repeated h values of different item types in one call.
		JsonNode items = PlanRest.post("getItems2", "h", PlanRest.workItem(1), "h", "item:com.ibm.team.process:TeamArea;_sampleTeamAreaAlpha000");
		// grouped by item type, in no fixed order
		assertEquals(new java.util.HashSet<String>(Arrays.asList("1: Plan the release backlog", "Team Alpha")), new java.util.HashSet<String>(PlanRest.labels(items, "items")));
		assertEquals(PlanRest.labels(PlanRest.post("getItems", "handles", PlanRest.workItem(1)), "items"), Arrays.asList("1: Plan the release backlog"));
		// A handle without the item: prefix is rejected with 400; an unknown plan id gives 404.
		assertEquals(400, PlanRest.call("POST", PlanRest.PLANS + "getItems2", "h", "WorkItem;1").status);
		assertEquals(404, PlanRest.call("GET", PlanRest.PLANS + "planItems", "planId", "_sampleSprint9Plan00000").status);
	}

	@Test
	public void putRenamesAPlanAndChangesASharedPlanMode() throws Exception {
		// The second putItems restores the label before the shared plan mode is changed.
		PlanRest.post("putItems", "h", SPRINT2, "json", "{\"label\":\"Beta Sprint 2\"}");
		assertEquals(Arrays.asList("Beta Sprint 2"), PlanRest.labels(PlanRest.get("plan2", "planId", PlanRest.SPRINT2_PLAN), "items"));
		PlanRest.post("putItems", "h", SPRINT2, "json", "{\"label\":\"Sprint 2 Plan\"}");
		IRepositoryItemService repository = TestServer.get().getService(IRepositoryItemService.class);
		// The mode is fetched before the change so that its description can be copied back in
		// finally.
		IItem mode = repository.fetchItem(ISharedPlanMode.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleBetaBoardMode000"), null), null);
		try {
			// A shared plan mode's handle is an object handle: the project area id and the mode id
			// joined by a bar.
			PlanRest.post("putItems", "h", "object:com.ibm.team.apt:SharedPlanModeDesc;_sampleProjectAreaMain0|_sampleBetaBoardMode000", "json",
					"{\"viewMode\":{\"parameters\":[{\"key\":\"columns\",\"value\":\"state\"}]}}");
			JsonNode modes = PlanRest.get("planModes", "planId", PlanRest.SPRINT2_PLAN);
			// The third entry of planModes is read by position as the changed mode.
			JsonNode parameter = PlanRest.referenced(modes, modes.get("items").get(2).asText()).get("viewMode").get("parameters").get(0);
			assertEquals("columns=state", parameter.get("key").asText() + "=" + parameter.get("value").asText());
		} finally {
			// The mode is refetched to get a working copy of its current state. Only the
			// description is copied back from the fetch made before the change.
			ISharedPlanMode restored = (ISharedPlanMode) repository.fetchItem(mode, null).getWorkingCopy();
			restored.setDescription(((ISharedPlanMode) mode).getDescription());
			repository.saveItem(restored);
		}
	}

	@Test
	public void deletedPlanIsGoneWithItsChangeEventsCleaned() throws Exception {
		IRepositoryItemService repository = TestServer.get().getService(IRepositoryItemService.class);
		// Builds a new plan for Team Beta in Sprint 2 directly through the repository, so the
		// deletion leaves the sample plans alone.
		IIterationPlanRecord plan = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE.createItem();
		plan.setName("Doomed Plan");
		plan.setOwner((IProcessAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleTeamAreaBeta0000"), null));
		plan.setIteration((IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleIterationSprint2"), null));
		plan.setPlanType("com.ibm.team.apt.plantype.sprint");
		plan = (IIterationPlanRecord) repository.saveItem(plan);
		String handle = PlanRest.PLAN_HANDLE + plan.getItemId().getUuidValue();
		PlanRest.post("planModel", "planHandle", handle);
		// A delete with other credentials is refused with 403; the next call, with the default
		// credentials, deletes the plan.
		assertEquals(403, TestServer.request("POST", PlanRest.PLANS + "deleteItems", "h=" + handle, "Authorization", "Basic Ym9iOg==").status);
		PlanRest.post("deleteItems", "h", handle);
		assertEquals(404, PlanRest.call("GET", PlanRest.PLANS + "plan2", "planId", plan.getItemId().getUuidValue()).status);
		// Counts change events whose deleted_plan_rel_named_loc extension names the plan's UUID.
		// Each one must have no item and the planDelete category, and exactly two are expected.
		int deletions = 0;
		for (IItem item : TestServer.items(IChangeEvent.ITEM_TYPE)) {
			IChangeEvent event = (IChangeEvent) item;
			if (event.getStringExtension("deleted_plan_rel_named_loc") != null && event.getStringExtension("deleted_plan_rel_named_loc").contains(plan.getItemId().getUuidValue())) {
				assertNull(event.getItem());
				assertEquals("com.ibm.team.apt.feed.planDelete", event.getCategory());
				deletions++;
			}
		}
		assertEquals(2, deletions);
		// Deleting a handle that is not a plan gives 400.
		assertEquals(400, PlanRest.call("POST", PlanRest.PLANS + "deleteItems", "h", "item:com.ibm.team.process:TeamArea;_sampleTeamAreaAlpha000").status);
	}
}
