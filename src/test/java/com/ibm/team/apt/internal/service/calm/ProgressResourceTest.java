/*
 * Compares the OSLC progress and schedule resources with the planning services and the snapshot
 * REST service they draw on, and checks the hover and compact renderings of the sprint plan.
 * Progress values are checked against IPlanProgressService results computed in the same test, so
 * they follow the data, with one count pinned. The schedule test creates a planned snapshot
 * through the snapshot REST service, reads the changed schedule and deletes the snapshot in
 * finally, so the iteration-based schedule holds again for the final check.
 */
package com.ibm.team.apt.internal.service.calm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.service.progress.IPlanProgressService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

import standin.TestServer;
import standin.TestServer.Response;

/** The progress and schedule resources, and the hover and compact renderings of a plan. */
public class ProgressResourceTest {

	/**
	 * Path prefix of the snapshot REST service; operation names such as createSnapshot are
	 * appended.
	 */
	private static final String SNAPSHOTS = "service/com.ibm.team.apt.internal.service.rest.ISnapshotRestService/";
	/**
	 * Milliseconds in a day, used to give snapshot start and end as epoch milliseconds: 3 * DAY is
	 * 259200000.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Scans all work items for the numeric id, since tests know ids such as 3 and 8 but need the
	 * item and its UUID; throws AssertionError naming the id when none matches.
	 */
	static IWorkItem workItem(int id) throws Exception {
		for (IItem item : TestServer.items(IWorkItem.ITEM_TYPE)) {
			if (((IWorkItem) item).getId() == id) {
				return (IWorkItem) item;
			}
		}
		throw new AssertionError("No work item " + id);
	}

	@Test
	public void progressOfAPlanAndOfAWorkItem() throws Exception {
		IPlanProgressService service = TestServer.get().getService(IPlanProgressService.class);
		IIterationPlanRecordHandle plan = (IIterationPlanRecordHandle) com.ibm.team.apt.common.IIterationPlanRecord.ITEM_TYPE
				.createItemHandle(UUID.valueOf("_sampleSprint1Plan00000"), null);
		// The expected values come straight from the service, so the resource must report the same
		// counts.
		IProgressInformation expected = service.computeProgressForPlan(plan, true);
		JsonNode progress = PlanResourceTest.json(PlanResourceTest.get("oslc/plans/_sampleSprint1Plan00000/progress"));
		assertEquals(expected.getCloseCount(), progress.get("oslc_cmx:itemsCompleted").asInt());
		assertEquals(expected.getOpenCount(), progress.get("oslc_cmx:itemsRemaining").asInt());
		// Besides matching the service, the sprint plan has exactly two completed items.
		assertEquals(2, progress.get("oslc_cmx:itemsCompleted").asInt());
		assertTrue(progress.has("oslc_cmx:planDurationRemaining"));

		IWorkItemHandle workItem = (IWorkItemHandle) workItem(3).getItemHandle();
		IProgressInformation expectedItem = service.computeProgressForWorkItem(workItem, false);
		JsonNode itemProgress = PlanResourceTest.json(PlanResourceTest.get("oslc/workitems/" + workItem.getItemId().getUuidValue() + "/progress"));
		// Remaining effort is compared in the TIME unit, read as a long.
		assertEquals(expectedItem.getStepsLeft(IProgressInformation.Unit.TIME), itemProgress.get("oslc_cmx:effortRemaining").asLong());
		// a work item has no plan duration
		assertTrue(itemProgress.get("oslc_cmx:planDurationRemaining").isNull());
	}

	@Test
	public void scheduleOfAWorkItemComesFromItsSprintOrAPlannedSnapshot() throws Exception {
		// Before any snapshot, work item 3 takes its planned dates from the Sprint 2 iteration.
		JsonNode schedule = PlanResourceTest.json(PlanResourceTest.get("oslc/workitems/_sampleWorkItem00000003/schedule"));
		assertTrue(schedule.get("oslc_cmx:plannedStartDate").asText().startsWith("2026-12-07T"));
		assertTrue(schedule.get("oslc_cmx:plannedEndDate").asText().startsWith("2027-01-22T"));
		assertEquals("Scheduled by the iteration Sprint 2", schedule.get("oslc_cmx:schedulingReasons").asText());
		// The schedule URI is the Timelines tab of the project area's admin page, built on the
		// server URL.
		assertEquals(TestServer.get().getURL() + "admin#action=com.ibm.team.process.editProjectArea&itemId=_sampleProjectAreaMain0&tabId=com.ibm.team.process.web.Timelines",
				schedule.get("oslc_cmx:scheduleURI").get("rdf:resource").asText());

		// a planned snapshot that has the work item schedules it
		String json = "{\"name\":\"Sprint 1 planned\",\"planItem\":\"_sampleSprint1Plan00000\",\"type\":\"com.ibm.team.apt.plansnapshot.planned\","
				+ "\"processItem\":{\"teamCapacity\":80},\"workItems\":[{\"itemId\":\"_sampleWorkItem00000003\",\"scheduledStart\":" + DAY + ",\"scheduledEnd\":" + 3 * DAY
				+ ",\"estimateRollUp\":{\"work\":0}}]}";
		// The snapshot JSON is URL-encoded into the form field jsonValue; it plans work item 3
		// from DAY to 3 * DAY, one to three days after the epoch.
		Response created = TestServer.request("POST", SNAPSHOTS + "createSnapshot", "jsonValue=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
		// The response text serves as the assertion message, so a failed creation shows the
		// server's answer.
		assertEquals(created.text(), 200, created.status);
		// The new snapshot's item id is kept for the deletion in finally.
		String snapshot = PlanResourceTest.json(created).get("snapshot").get("itemId").asText();
		try {
			JsonNode planned = PlanResourceTest.json(PlanResourceTest.get("oslc/workitems/_sampleWorkItem00000003/schedule"));
			// Compared as an OffsetDateTime in the JVM's default zone, whose equals also compares
			// the offset, so the resource must render 3 * DAY with that same offset.
			assertEquals(OffsetDateTime.ofInstant(Instant.ofEpochMilli(3 * DAY), ZoneId.systemDefault()), OffsetDateTime.parse(planned.get("oslc_cmx:plannedEndDate").asText()));
			assertEquals("Scheduled by the snapshot Sprint 1 planned", planned.get("oslc_cmx:schedulingReasons").asText());
			// With the snapshot present, the schedule URI points to the plan's item URL instead of
			// the Timelines page.
			assertTrue(planned.get("oslc_cmx:scheduleURI").get("rdf:resource").asText().endsWith("/IterationPlanRecord/_sampleSprint1Plan00000"));
		} finally {
			// Deleting the snapshot restores the iteration-based schedule for later reads.
			assertEquals(200, TestServer.request("POST", SNAPSHOTS + "deleteSnapshots", "snapshotIds=" + snapshot).status);
		}

		// without a target nothing is scheduled
		JsonNode none = PlanResourceTest.json(PlanResourceTest.get("oslc/workitems/" + workItem(8).getItemId().getUuidValue() + "/schedule"));
		// Work item 8 has no target, so all four attributes are present but JSON null; the
		// attribute name is the failure message.
		for (String attribute : new String[] { "plannedStartDate", "plannedEndDate", "scheduleURI", "schedulingReasons" }) {
			assertTrue(attribute, none.get("oslc_cmx:" + attribute).isNull());
		}
	}

	@Test
	public void hoverAndCompactRenderingOfAPlan() throws Exception {
		// The hover rendering is chosen by the Accept header on the OSLC plan path.
		Response hover = TestServer.request("GET", "oslc/plans/_sampleSprint1Plan00000", null, "Accept", "application/x-hover+html");
		assertEquals(200, hover.status);
		assertTrue(hover.type.startsWith("application/x-hover+html"));
		assertTrue(hover.text().contains("Sprint 1 Plan"));
		// Hover answers may be cached for 300 seconds.
		assertEquals("max-age=300", hover.header("Cache-Control"));

		Response compact = TestServer.request("GET", "item/com.ibm.team.apt/IterationPlanRecord/_sampleSprint1Plan00000", null, "Accept", "application/x-oslc-compact+xml");
		assertEquals(200, compact.status);
		// The small preview points back to the plan's OSLC path with 350 by 100 pixel size hints.
		assertTrue(compact.text().contains("<oslc:smallPreview><oslc:Preview><oslc:document rdf:resource=\"" + TestServer.get().getURL()
				+ "oslc/plans/_sampleSprint1Plan00000\"/><oslc:hintWidth>350px</oslc:hintWidth><oslc:hintHeight>100px</oslc:hintHeight>"));

		// the hover is of plans only
		assertEquals(406, TestServer.request("GET", "oslc/projectareas/_sampleProjectAreaMain0", null, "Accept", "text/html").status);
	}
}
