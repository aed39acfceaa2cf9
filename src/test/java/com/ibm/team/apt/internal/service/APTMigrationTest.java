/*
 * Exercises the server's migrate endpoint end to end by posting JSON bodies over HTTP and checking
 * the returned JSON, the log, the verifier status and the repository contents. Before each test
 * the ids of every item of the listed types are recorded, and after each test only items that were
 * not there before are deleted. This lets the tests add plans, pages, plan modes and snapshots
 * without leaking them into one another. The helpers build request entries and read back ids and
 * overview page content.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotHandle;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.snapshot.RollUp;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiService;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.TestServer;

/** The server's migrate command with the planning handlers, process migration helper and verifier. */
public class APTMigrationTest {

	/**
	 * One mapper is shared for building request bodies and reading answers.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * The item types that the tests create or that migration may add. Items of these types are
	 * recorded before each test and removed afterwards.
	 */
	private static final IItemType[] TYPES = { IIterationPlanRecord.ITEM_TYPE, ISharedPlanMode.ITEM_TYPE, IWikiPage.ITEM_TYPE, PlanSnapshot.ITEM_TYPE,
			WorkItemBaselineMember.ITEM_TYPE, com.ibm.team.apt.internal.common.snapshot.PlanSnapshot.ITEM_TYPE, RollUp.ITEM_TYPE };
	/**
	 * A small process specification with one defect type, one priority literal, a workflow and its
	 * binding, a presentation and a task work item binding. The first test checks what migration
	 * adds to it and removes from it.
	 */
	private static final String SPECIFICATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<process-specification xmlns=\"http://com.ibm.team.process\">\n"
			+ "<project-configuration>\n<data>\n"
			+ "<configuration-data id=\"com.ibm.team.workitem.configuration.workItemTypes\">\n<type id=\"defect\" category=\"defect\"/>\n</configuration-data>\n"
			+ "<configuration-data id=\"com.ibm.team.workitem.configuration.enumerations\">\n<enumeration attributeTypeId=\"priority\"><literal id=\"high\"/></enumeration>\n</configuration-data>\n"
			+ "<configuration-data id=\"com.ibm.team.workitem.configuration.workflow\">\n<workflowDefinition id=\"defectWorkflow\"/>\n</configuration-data>\n"
			+ "<configuration-data id=\"com.ibm.team.workitem.configuration.workflowBinding\">\n<workItemCategoryBinding workItemCategoryId=\"defect\" workflowId=\"defectWorkflow\"/>\n</configuration-data>\n"
			+ "<configuration-data id=\"com.ibm.team.workitem.editor.configuration.presentations\">\n<section id=\"details\">\n<presentation attributeId=\"com.ibm.team.workitem.attribute.duration\"/>\n</section>\n</configuration-data>\n"
			+ "<configuration-data id=\"com.ibm.team.apt.configuration.taskWorkItemBinding\" xmlns=\"http://com.ibm.team.apt/taskWorkItemBinding\">\n<taskWorkItemBinding workitemType=\"task\"/>\n</configuration-data>\n"
			+ "</data>\n</project-configuration>\n</process-specification>\n";

	/**
	 * Item ids per type as they stood before the test, used to tell added items from pre-existing
	 * ones.
	 */
	private final Map<IItemType, Set<UUID>> fBefore = new HashMap<IItemType, Set<UUID>>();

	@Before
	public void remember() throws Exception {
		for (IItemType type : TYPES) {
			// Runs before every test, so restore compares against the state just before that test.
			fBefore.put(type, ids(type));
		}
	}

	/** Deletes the items of the types that the test added. */
	@After
	public void restore() throws Exception {
		IRepositoryItemService items = TestServer.get().getService(IRepositoryItemService.class);
		for (IItemType type : TYPES) {
			for (IItem item : TestServer.items(type)) {
				// Only items created during the test are deleted; items that existed before are
				// left untouched.
				if (!fBefore.get(type).contains(item.getItemId())) {
					items.deleteItem(item);
				}
			}
		}
	}

	@Test
	public void processSpecificationMigrated() throws Exception {
		ObjectNode body = JSON.createObjectNode();
		body.putArray("processSpecifications").add(specification("2", "6", SPECIFICATION)).add(specification("3", "4", "<process-specification xmlns=\"x\"/>"));
		JsonNode migrated = migrate(body).get("processSpecifications");

		String xml = migrated.get(0).get("xml").asText();
		// Parsing fails the test with an exception if the migrated text is not well-formed XML.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		for (String added : new String[] { "<customAttribute id=\"com.ibm.team.apt.attribute.complexity\"", "<enumeration attributeTypeId=\"complexityEnum\">",
				"id=\"com.ibm.team.apt.workItemType.story\"", "<workflowDefinition id=\"com.ibm.team.apt.storyWorkflow\">", "workflowId=\"com.ibm.team.apt.storyWorkflow\"",
				"<editor id=\"com.ibm.team.apt.editor.story\">", "<workitemTypeEditorIdBinding workitemType=\"com.ibm.team.apt.workItemType.story\"",
				"<topLevelPlanWorkItemBinding", "<workResourcesSpecification workHours=\"8\"", "attributeId=\"com.ibm.team.workitem.attribute.timespent\"" }) {
			assertTrue(added, xml.contains(added));
		}
		// Counts occurrences of "<literal" by splitting: the input held one, so eleven means ten
		// were added.
		assertEquals(11, xml.split("<literal").length - 1);
		// The task work item binding must be removed by migration, not carried over.
		assertFalse(xml.contains("taskWorkItemBinding"));
		assertEquals(0, migrated.get(0).get("teamOperationsToRemove").size());

		assertEquals("<process-specification xmlns=\"x\"/>", migrated.get(1).get("xml").asText());
		// The empty specification keeps its text unchanged, but its answer lists two team
		// operations to remove.
		assertEquals("[\"com.ibm.team.apt.server.saveWikiPage\",\"com.ibm.team.apt.server.deleteWikiPage\"]", migrated.get(1).get("teamOperationsToRemove").toString());
	}

	@Test
	public void oldPlansAndPlanModesImported() throws Exception {
		ObjectNode body = JSON.createObjectNode();
		// Marks the imported data as version 2 and asks for verification in the same call.
		body.putObject("versions").put("com.ibm.team.apt", "2");
		body.put("verify", true);
		ArrayNode items = body.putArray("items");
		ObjectNode planA = plan(items, "_migratedPlanA000000000", "Old Plan A");
		// Plan A gets a team area and plan notes, plan B only a team area, and plan C neither. C
		// is expected to be skipped.
		planA.putObject("unknown").put("teamArea", "@_sampleTeamAreaAlpha000").putObject("planNotes").put("text", "Old notes");
		plan(items, "_migratedPlanB000000000", "Old Plan B").putObject("unknown").put("teamArea", "@_sampleTeamAreaBeta0000");
		plan(items, "_migratedPlanC000000000", "Old Plan C");
		planMode(items, "m1", "Taskboard");
		// The same Taskboard mode is sent twice with the same ref, so only one new shared plan
		// mode may result.
		planMode(items, "m1", "Taskboard");
		planMode(items, "m3", "tree");
		JsonNode answer = migrate(body);

		// Skipped entries are named by their refs: the plan without a team area, and the plan mode
		// whose ref is "tree".
		assertEquals("[\"_migratedPlanC000000000\",\"tree\"]", answer.get("skipped").toString());
		assertTrue(answer.get("log").toString().contains("ERROR The plan _migratedPlanC000000000 has no team area property; it is not migrated."));
		assertTrue(answer.get("log").toString().contains("ERROR Unknown value in the plan mode memento: tree"));
		assertEquals("{\"severity\":\"OK\",\"message\":\"The planning data is valid.\"}", answer.get("verifiers").get(APTMigrationVerifier.class.getName()).toString());

		IRepositoryItemService itemService = TestServer.get().getService(IRepositoryItemService.class);
		IIterationPlanRecord a = (IIterationPlanRecord) itemService.fetchItem(IIterationPlanRecord.ITEM_TYPE.createItemHandle(UUID.valueOf("_migratedPlanA000000000"), null), null);
		// The team area reference from the old data becomes the plan's owner.
		assertEquals("Team Alpha", ((ITeamArea) itemService.fetchItem(a.getOwner(), null)).getName());
		assertEquals(TestServer.SAMPLE.getItemId(), a.getContextId());
		assertEquals("Old notes", overview("_migratedPlanA000000000"));
		// A plan without notes still gets an overview page, with empty content.
		assertEquals("", overview("_migratedPlanB000000000"));

		List<String> modes = new ArrayList<String>();
		for (IItem mode : TestServer.items(ISharedPlanMode.ITEM_TYPE)) {
			if (!fBefore.get(ISharedPlanMode.ITEM_TYPE).contains(mode.getItemId())) {
				modes.add(((ISharedPlanMode) mode).getDescription());
			}
		}
		assertEquals(1, modes.size());
		// The imported mode's view mode is rewritten to the internal taskboard definition.
		assertTrue(modes.get(0), modes.get(0).contains("definition=\"com.ibm.team.apt.internal.viewmode.taskboard\""));
	}

	@Test
	public void planWithoutOverviewPageWarned() throws Exception {
		IIterationPlanRecord plan = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE.createItem();
		plan.setName("No Overview");
		plan.setOwner((ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleTeamAreaAlpha000"), null));
		plan.setIteration((com.ibm.team.process.common.IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleIterationSprint2"), null));
		// The plan is saved directly, bypassing migration, so it has no overview page.
		TestServer.get().getService(IRepositoryItemService.class).saveItem(plan);
		JsonNode status = migrate((ObjectNode) JSON.readTree("{\"mode\":\"verify\"}")).get("verifiers").get(APTMigrationVerifier.class.getName());
		assertEquals("WARNING", status.get("severity").asText());
		// Quotes appear escaped because children is compared in its JSON text form.
		assertTrue(status.get("children").toString().contains("The plan \\\"No Overview\\\" (" + plan.getItemId().getUuidValue() + ") has no overview page."));

		// a page without owner is an error, and the summary names the gravest finding
		IWikiPage page = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
		page.setWikiID("NoOwner");
		// A wiki page saved with no owner. Its error must outrank the earlier warning in the
		// summary.
		TestServer.get().getService(IRepositoryItemService.class).saveItem(page);
		status = migrate((ObjectNode) JSON.readTree("{\"mode\":\"verify\"}")).get("verifiers").get(APTMigrationVerifier.class.getName());
		assertEquals("ERROR", status.get("severity").asText());
		assertEquals("The verification of the planning data found errors.", status.get("message").asText());
		assertTrue(status.get("children").toString().contains("The wiki page NoOwner (" + page.getItemId().getUuidValue() + ") has no owner."));
	}

	@Test
	public void addTablesDeletesOrphansAndOldSnapshots() throws Exception {
		WorkItemBaselineMember orphan = (WorkItemBaselineMember) WorkItemBaselineMember.ITEM_TYPE.createItem();
		// The baseline member points at a freshly generated snapshot id that no saved snapshot
		// has, which makes it an orphan.
		orphan.setSnapshot((PlanSnapshotHandle) PlanSnapshot.ITEM_TYPE.createItemHandle(UUID.generate(), null));
		TestServer.get().getService(IRepositoryItemService.class).saveItem(orphan);
		String old = "com.ibm.team.apt.internal.common.snapshot.";
		// Old-style snapshot items with their roll-ups and members, plus a new-style snapshot
		// named "Kept" that has one member and refers to a plan.
		ObjectNode body = (ObjectNode) JSON.readTree("{\"mode\":\"addTables\",\"items\":["
				+ "{\"type\":\"" + old + "RollUp\",\"ref\":\"r1\"},{\"type\":\"" + old + "RollUp\",\"ref\":\"r2\"},{\"type\":\"" + old + "RollUp\",\"ref\":\"r3\"},"
				+ "{\"type\":\"" + old + "ProcessnBaselineMember\",\"ref\":\"pm\",\"rollUp\":\"@r1\"},"
				+ "{\"type\":\"" + old + "WorkItemBaselineMember\",\"ref\":\"wm\",\"rollUp\":\"@r2\"},"
				+ "{\"type\":\"" + old + "IterationBaselineMember\",\"ref\":\"im\",\"rollUp\":\"@r3\"},"
				+ "{\"type\":\"" + old + "PlanSnapshot\",\"processItem\":\"@pm\",\"workItems\":[\"@wm\"],\"iterations\":[\"@im\"]},"
				+ "{\"type\":\"com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot\",\"ref\":\"ps\",\"name\":\"Kept\",\"plan\":\"@_sampleSprint1Plan00000\"},"
				+ "{\"type\":\"com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember\",\"itemId\":\"_keptBaselineMember0000\",\"snapshot\":\"@ps\"}]}");
		JsonNode answer = migrate(body);

		// Exactly one orphan is counted: the member created above. The member of the kept snapshot
		// is not included.
		assertTrue(answer.get("log").toString().contains("INFO Deleted 1 baseline members of deleted items."));
		Set<UUID> members = ids(WorkItemBaselineMember.ITEM_TYPE);
		assertFalse(members.contains(orphan.getItemId()));
		assertTrue(members.contains(UUID.valueOf("_keptBaselineMember0000")));
		// After the addTables migration, no item of any old snapshot type may remain.
		for (IItemType type : new IItemType[] { com.ibm.team.apt.internal.common.snapshot.PlanSnapshot.ITEM_TYPE, RollUp.ITEM_TYPE,
				com.ibm.team.apt.internal.common.snapshot.ProcessnBaselineMember.ITEM_TYPE, com.ibm.team.apt.internal.common.snapshot.WorkItemBaselineMember.ITEM_TYPE,
				com.ibm.team.apt.internal.common.snapshot.IterationBaselineMember.ITEM_TYPE }) {
			assertTrue(type.getName(), TestServer.items(type).isEmpty());
		}
	}

	private static JsonNode migrate(ObjectNode body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.get().getURL() + "migrate").openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.getOutputStream().write(JSON.writeValueAsBytes(body));
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, connection.getResponseCode());
		return JSON.readTree(connection.getInputStream());
	}

	private static ObjectNode specification(String exported, String current, String xml) {
		return JSON.createObjectNode().put("exportedVersion", exported).put("currentVersion", current).put("xml", xml);
	}

	private static ObjectNode plan(ArrayNode items, String itemId, String name) {
		// The ref equals the item id, so other entries can refer to the plan by "@" plus its id.
		return items.addObject().put("type", IIterationPlanRecord.class.getName()).put("ref", itemId).put("itemId", itemId).put("name", name)
				.put("iteration", "@_sampleIterationSprint2");
	}

	private static void planMode(ArrayNode items, String id, String viewMode) {
		// The view mode doubles as the ref, so two modes with the same view mode share a ref.
		items.addObject().put("type", ISharedPlanMode.class.getName()).put("ref", viewMode).put("owner", "@_sampleProjectAreaMain0")
				.put("description", "<planmode id=\"" + id + "\"><viewmode definition=\"" + viewMode + "\"/></planmode>");
	}

	/** The content of the plan's overview page. */
	private static String overview(String planId) throws Exception {
		// The page is found through its owner plan under the id "overview", and it must also carry
		// the name "Overview".
		IWikiPage page = TestServer.get().getService(IWikiService.class).findPageUsingOwner(IIterationPlanRecord.ITEM_TYPE.createItemHandle(UUID.valueOf(planId), null), "overview");
		assertNotNull(page);
		assertEquals("Overview", page.getName());
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		TestServer.get().getService(IContentService.class).retrieveContent(page.getContent(), content);
		// The stored content is decoded as UTF-8 text.
		return content.toString(StandardCharsets.UTF_8);
	}

	private static Set<UUID> ids(IItemType type) throws Exception {
		// A set of ids, so the order of items is irrelevant when comparing before and after.
		Set<UUID> ids = new HashSet<UUID>();
		for (IItem item : TestServer.items(type)) {
			ids.add(item.getItemId());
		}
		return ids;
	}
}
