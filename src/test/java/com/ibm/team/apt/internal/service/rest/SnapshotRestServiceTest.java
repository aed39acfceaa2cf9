/*
 * Runs plan snapshots of the sample plan through their whole life cycle over the snapshot REST
 * service. Snapshots are built as JSON by snapshotJSON, saved with create, then read, looked up by
 * type, compared, renamed, retyped and deleted; iteration dates are validated and updated as well.
 * call turns parameter pairs into a query or a form body, asserts the expected status, and returns
 * parsed JSON on 200 or a text node of the body otherwise. Each test deletes what it creates in a
 * finally block. snapshotItems counts the repository items of every snapshot-related type, so
 * tests can check that deletion leaves none behind.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.team.apt.internal.common.plansnapshot.EstimateRollUp;
import com.ibm.team.apt.internal.common.plansnapshot.IterationBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotType;
import com.ibm.team.apt.internal.common.plansnapshot.ProcessItemBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.SizeRollUp;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.TestServer;
import standin.TestServer.Response;

/** Snapshots of the sample plan through the snapshot REST service. */
public class SnapshotRestServiceTest {

	private static final String PATH = "service/com.ibm.team.apt.internal.service.rest.ISnapshotRestService/";
	private static final String PLAN = "_sampleSprint1Plan00000";
	/**
	 * A plan has only one snapshot of a given type at a time: saving a second planned snapshot
	 * clears the type of the first.
	 */
	private static final String PLANNED = "com.ibm.team.apt.plansnapshot.planned";
	/**
	 * 24 × 60 × 60 × 1000 ms.
	 */
	private static final long DAY = 86400000L;
	private static final ObjectMapper JSON = new ObjectMapper();

	/** A snapshot of the sample plan: work item n scheduled from day n to day n + length, team capacity 80. */
	static String snapshotJSON(String name, String type, int length, String... workItems) {
		// Work item i (counted from zero) runs from (i + 1) * DAY to (i + 1 + length) * DAY. With
		// length 2, the second item runs from day 2 to day 4. The process item, the iteration and
		// the roll-ups are the same in every snapshot. Name and type are inserted without
		// escaping.
		StringBuilder json = new StringBuilder("{\"name\":\"" + name + "\",\"planItem\":\"" + PLAN + "\",\"type\":\"" + type + "\","
				+ "\"processItem\":{\"teamCapacity\":80,\"sizeRollUp\":{\"size\":8,\"unit\":\"pts\"}},"
				+ "\"iterations\":[{\"itemId\":\"_sampleIterationSprint1\",\"estimateRollUp\":{\"work\":7}}],\"workItems\":[");
		// A comma goes before every work item except the first.
		for (int i = 0; i < workItems.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"itemId\":\"").append(workItems[i]).append("\",\"scheduledStart\":").append((i + 1) * DAY)
					.append(",\"scheduledEnd\":").append((i + 1 + length) * DAY).append(",\"estimateRollUp\":{\"work\":3600000}}");
		}
		return json.append("]}").toString();
	}

	/**
	 * Parameters come as name/value pairs, and a trailing odd name is ignored because of the i + 1
	 * test. Only values are URL-encoded. Names may repeat, as snapshotIds does when deleting. GET
	 * puts the pairs after '?' even when there are none; any other method is sent as a POST with
	 * the pairs as the body.
	 */
	static JsonNode call(String method, String op, int status, String... parameters) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i + 1 < parameters.length; i += 2) {
			query.append(i == 0 ? "" : "&").append(parameters[i]).append('=').append(URLEncoder.encode(parameters[i + 1], StandardCharsets.UTF_8));
		}
		Response response = method.equals("GET") ? TestServer.get(PATH + op + '?' + query) : TestServer.request("POST", PATH + op, query.toString());
		assertEquals(response.text(), status, response.status);
		// On any status other than 200 the body text is wrapped as a text node, so callers can
		// compare error messages with asText.
		return status == 200 ? JSON.readTree(response.body) : JSON.getNodeFactory().textNode(response.text());
	}

	/**
	 * Asserts the success flag and returns the item id of the new snapshot.
	 */
	static String create(String json) throws Exception {
		JsonNode saved = call("POST", "createSnapshot", 200, "jsonValue", json);
		assertTrue(saved.get("success").asBoolean());
		return saved.get("snapshot").get("itemId").asText();
	}

	/**
	 * With a null field each element is read as text itself; otherwise the named field of each
	 * element is read.
	 */
	private static List<String> texts(JsonNode array, String field) {
		List<String> texts = new ArrayList<String>();
		for (JsonNode element : array) {
			texts.add(field == null ? element.asText() : element.get(field).asText());
		}
		return texts;
	}

	@Test
	public void snapshotsOfTheSamplePlan() throws Exception {
		// With length 1, item 1 runs from day 1 to day 2 and item 2 from day 2 to day 3.
		String b1 = create(snapshotJSON("B1", PLANNED, 1, "_sampleWorkItem00000001", "_sampleWorkItem00000002"));
		// b2 stays null until it is created, so the finally block knows whether there is a second
		// snapshot to delete.
		String b2 = null;
		try {
			JsonNode read = call("GET", "snapshot", 200, "snapshotId", b1);
			assertEquals("B1", read.get("name").asText());
			assertEquals(PLANNED, read.get("type").asText());
			assertEquals(80, read.get("processItem").get("teamCapacity").asInt());
			// snapshotJSON sends no process item id, so the server fills in the plan's team area.
			assertEquals("_sampleTeamAreaAlpha000", read.get("processItem").get("itemId").asText());
			assertEquals(2, read.get("workItems").size());
			assertEquals(3600000, read.get("workItems").get(0).get("estimateRollUp").get("work").asLong());
			assertEquals(1, read.get("iterations").size());
			assertTrue(read.get("creationDate").asLong() > 0);
			assertEquals(b1, call("GET", "snapshotOfType", 200, "type", PLANNED, "planId", PLAN).get("itemId").asText());

			// a second planned snapshot takes the type over; work item 1 moves, work item 3 joins
			b2 = create(snapshotJSON("B2", PLANNED, 2, "_sampleWorkItem00000001", "_sampleWorkItem00000003"));
			// The second planned snapshot now answers for the type, and the next line shows b1 has
			// lost it.
			assertEquals(b2, call("GET", "snapshotOfType", 200, "type", PLANNED, "planId", PLAN).get("itemId").asText());
			assertTrue(call("GET", "snapshot", 200, "snapshotId", b1).get("type").isNull());
			// workItemId is the work item's number, "1", not its item id. In B2 it is index 0 with
			// length 2, so its scheduled end is (0 + 1 + 2) * DAY = 3 * DAY.
			JsonNode schedule = call("GET", "workItemInSnapshotOfType", 200, "workItemId", "1", "typeId", PLANNED);
			assertEquals(b2, schedule.get("snapshot").asText());
			assertEquals(3 * DAY, schedule.get("scheduledEnd").asLong());
			// The schedules follow the order of the work items in B2.
			assertEquals(texts(call("GET", "scheduleForSnapshotOfType", 200, "type", PLANNED, "planId", PLAN).get("schedules"), "itemId"),
					List.of("_sampleWorkItem00000001", "_sampleWorkItem00000003"));

			// containsAll is used because the plan may hold other snapshots too.
			assertTrue(texts(call("GET", "snapshotsForPlan", 200, "planId", PLAN).get("snapshots"), "itemId").containsAll(List.of(b1, b2)));
			JsonNode names = call("GET", "snapshotNamesForPlan", 200, "planId", PLAN);
			// names and ids are parallel arrays, so B2 and b2 must sit at the same index.
			assertEquals(texts(names.get("names"), null).indexOf("B2"), texts(names.get("ids"), null).indexOf(b2));
			// The lower-case term "b2" finds the snapshot named "B2", and only that one.
			assertEquals(List.of(b2), texts(call("GET", "snapshots", 200, "searchTerm", "b2").get("ids"), null));

			// Item 1 is in both snapshots with a different schedule, so it is changed; item 3 is
			// only in the second, so added; item 2 is only in the first, so removed.
			JsonNode compare = call("POST", "compareSnapshot", 200, "firstSnapshotId", b1, "secondSnapshotId", b2);
			assertEquals(List.of("_sampleWorkItem00000001"), texts(compare.get("changed"), "itemId"));
			assertEquals(List.of("_sampleWorkItem00000003"), texts(compare.get("added"), "itemId"));
			assertEquals(List.of("_sampleWorkItem00000002"), texts(compare.get("removed"), "itemId"));

			// Renaming b1 to a name that b2 holds fails with 500 and this text; a free name
			// succeeds and the updated snapshot comes back.
			assertEquals("A snapshot named \"B2\" already exists.", call("POST", "updateSnapshot", 500, "snapshotId", b1, "name", "B2").asText());
			assertEquals("B3", call("POST", "updateSnapshot", 200, "snapshotId", b1, "name", "B3").get("snapshot").get("name").asText());
		} finally {
			// If B2 was never created, b1 is passed twice; the id that is already gone is skipped,
			// as the call after the block shows.
			call("POST", "deleteSnapshots", 200, "snapshotIds", b1, "snapshotIds", b2 == null ? b1 : b2);
		}
		call("GET", "snapshot", 404, "snapshotId", b1);
		call("POST", "deleteSnapshots", 200, "snapshotIds", b1); // already gone: skipped
		// A planId that is not in item-id form gives 400.
		call("GET", "snapshotOfType", 400, "type", PLANNED, "planId", "xyz");
	}

	@Test
	public void iterationScheduleValidatedAndUpdated() throws Exception {
		String sprint2 = "_sampleIterationSprint2";
		// The validation answers 200 with valid set to false, while the update with the same dates
		// is refused with 400.
		JsonNode wrong = call("GET", "validateIterationSchedule", 200, "itemId", sprint2, "rolledUpStartDate", "2", "rolledUpEndDate", "1");
		assertFalse(wrong.get("valid").asBoolean());
		assertEquals(List.of("The start date is after the end date."), texts(wrong.get("messages"), null));
		call("POST", "updateIterationDates", 400, "itemId", sprint2, "rolledUpStartDate", "2", "rolledUpEndDate", "1");

		// The iteration is read first so its original dates can be restored in the finally block.
		IIteration original = (IIteration) TestServer.get().getService(IRepositoryItemService.class).fetchItem(IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf(sprint2), null), null);
		String start = String.valueOf(original.getStartDate().getTime());
		// The end date is the start's decimal digits with "0" appended, which is ten times the
		// start; a start of 1000 gives an end of 10000.
		JsonNode iteration = call("POST", "updateIterationDates", 200, "itemId", sprint2, "rolledUpStartDate", start, "rolledUpEndDate", start + "0");
		try {
			assertEquals(Long.parseLong(start + "0"), iteration.get("endDate").asLong());
			String state = iteration.get("stateId").asText();
			// With the current state id, an end date of 1 and no start date, validation reports
			// valid.
			assertTrue(call("GET", "validateIterationSchedule", 200, "itemId", sprint2, "stateId", state, "rolledUpEndDate", "1").get("valid").asBoolean());
			// A state id other than the iteration's current one produces the concurrent-change
			// message.
			JsonNode stale = call("GET", "validateIterationSchedule", 200, "itemId", sprint2, "stateId", "_someOtherState00000000", "rolledUpEndDate", "1");
			assertEquals(List.of("The iteration was changed by someone else. Reload it and try again."), texts(stale.get("messages"), null));
		} finally {
			call("POST", "updateIterationDates", 200, "itemId", sprint2, "rolledUpStartDate", start, "rolledUpEndDate", String.valueOf(original.getEndDate().getTime()));
		}
	}

	@Test
	public void unreadableWorkItemsCounted() throws Exception {
		// The second work item id has no item, so it is counted as not accessible instead of
		// failing the read.
		String snapshot = create(snapshotJSON("Gone", "com.ibm.team.apt.plansnapshot.regular", 1, "_sampleWorkItem00000001", "_noSuchWorkItem00000000"));
		try {
			JsonNode read = call("GET", "snapshot", 200, "snapshotId", snapshot);
			assertEquals(1, read.get("notAccessibleCount").asInt());
			assertTrue(read.get("type").isNull()); // the regular type keeps no type record
		} finally {
			call("POST", "deleteSnapshots", 200, "snapshotIds", snapshot);
		}
	}

	@Test
	public void deleteTakesMembersRollUpsAndType() throws Exception {
		int before = snapshotItems();
		String snapshot = create(snapshotJSON("Doomed", "com.ibm.team.apt.plansnapshot.other", 1, "_sampleWorkItem00000002"));
		// The three members are one each for the work item, the iteration and the process item in
		// snapshotJSON, so the total is 1 + 3 + 5 + 1 = 10 new items.
		assertEquals(before + 1 + 3 + 5 + 1, snapshotItems()); // three members, five roll-ups, the type record
		call("POST", "deleteSnapshots", 200, "snapshotIds", snapshot);
		assertEquals(before, snapshotItems());
	}

	@Test
	public void retypingMovesTheTypeRecord() throws Exception {
		// No work item ids are given, so the snapshot has an empty workItems array.
		String snapshot = create(snapshotJSON("Retyped", "com.ibm.team.apt.plansnapshot.other", 1));
		try {
			// Type and comment change in a single update.
			JsonNode saved = call("POST", "updateSnapshot", 200, "snapshotId", snapshot, "type", "com.ibm.team.apt.plansnapshot.third", "comment", "moved");
			assertEquals("com.ibm.team.apt.plansnapshot.third", saved.get("snapshot").get("type").asText());
			assertEquals("moved", saved.get("snapshot").get("comment").asText());
			// Once retyped, the old type no longer resolves to any snapshot of the plan.
			assertTrue(call("GET", "snapshotOfType", 200, "type", "com.ibm.team.apt.plansnapshot.other", "planId", PLAN).isNull());
			// A state id that does not match the snapshot's current one is refused with 500.
			call("POST", "updateSnapshot", 500, "snapshotId", snapshot, "stateId", "_someOtherState00000000", "name", "Stale");
		} finally {
			call("POST", "deleteSnapshots", 200, "snapshotIds", snapshot);
		}
	}

	/**
	 * Adds up the item counts of all seven snapshot-related types; the assertions on it hold only
	 * if nothing else creates such items in the meantime.
	 */
	private static int snapshotItems() throws Exception {
		int count = 0;
		for (IItemType type : new IItemType[] { PlanSnapshot.ITEM_TYPE, PlanSnapshotType.ITEM_TYPE, WorkItemBaselineMember.ITEM_TYPE, IterationBaselineMember.ITEM_TYPE,
				ProcessItemBaselineMember.ITEM_TYPE, EstimateRollUp.ITEM_TYPE, SizeRollUp.ITEM_TYPE }) {
			count += TestServer.items(type).size();
		}
		return count;
	}
}
