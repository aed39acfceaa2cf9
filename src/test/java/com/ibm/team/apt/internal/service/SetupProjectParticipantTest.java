/*
 * Checks the plans that initializing a project area creates through its setup participant. The
 * first test runs process/initialize on the sample area and checks each configured plan's owner,
 * iteration, type and configuration store, plus an unnamed overview page. The finally block calls
 * undoSampleInitialization to delete those plans with their pages and clear the sample's
 * initialized flag, so initialization can run again. The second test builds a new area whose
 * process specification lists one unnamed plan and one named plan. Exactly one report is expected
 * for the unnamed plan, and the named plan is still created with its overview page.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiService;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.Arrays;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import standin.ItemType;
import standin.TestServer;

/** The plans, with their overview pages, that a project area's initialization sets up. */
public class SetupProjectParticipantTest {

	/** The plans that the sample's process specification configures for its initialization. */
	private static final List<String> SAMPLE_PLANS = Arrays.asList("Beta Sprint 2", "Release 1.0 Overview");

	/**
	 * This scans every stored plan and returns the first whose name matches, or null. If two plans
	 * share a name, the first one found wins.
	 */
	static IIterationPlanRecord plan(String name) throws Exception {
		for (IItem item : TestServer.items(IIterationPlanRecord.ITEM_TYPE)) {
			if (((IIterationPlanRecord) item).getName().equals(name)) {
				return (IIterationPlanRecord) item;
			}
		}
		return null;
	}

	/** Deletes the plans (and their pages) that initializing the sample created, and marks it uninitialized again. */
	public static void undoSampleInitialization() throws Exception {
		IRepositoryItemService items = TestServer.get().getService(IRepositoryItemService.class);
		for (IItem item : TestServer.items(IIterationPlanRecord.ITEM_TYPE)) {
			if (SAMPLE_PLANS.contains(((IIterationPlanRecord) item).getName())) {
				// A plan's pages are deleted before the plan itself, so no page is left owned by a
				// deleted plan.
				for (IWikiPage page : TestServer.get().getService(IWikiService.class).findAllPagesUsingOwner((IItemHandle) item)) {
					items.deleteItem(page);
				}
				items.deleteItem((IItemHandle) item);
			}
		}
		// A working copy is needed to change the flag. Once it is saved as false, the sample
		// counts as uninitialized and a later initialize request sets it up again.
		IItem sample = items.fetchItem(TestServer.SAMPLE, null).getWorkingCopy();
		ItemType.of(sample).set("initialized", false);
		TestServer.get().getService(IProcessServerService.class).saveProcessItems(new IProcessItem[] { (IProcessItem) sample });
	}

	private static PlanConfigurationStore configuration(IIterationPlanRecord plan) throws Exception {
		// The store reads the plan's auxiliary data through the auditable server. A new store is
		// built on every call, so each assertion reads the saved state.
		return new PlanConfigurationStore(IStore.FACTORY.createStore(plan.getAuxiliaryData(), TestServer.get().getService(IAuditableServer.class), null));
	}

	@Test
	public void initializationCreatesTheConfiguredPlans() throws Exception {
		try {
			// A status other than 200 stops the test here, before any plan lookup can fail with a
			// null.
			assertEquals(200, TestServer.request("POST", "process/initialize?projectAreaId=_sampleProjectAreaMain0", "").status);
			IIterationPlanRecord beta = plan("Beta Sprint 2");
			assertEquals("_sampleTeamAreaBeta0000", beta.getOwner().getItemId().getUuidValue());
			assertEquals("_sampleIterationSprint2", beta.getIteration().getItemId().getUuidValue());
			// The team plan is ranked explicitly and always loads execution items. The release
			// plan, checked below, does not load them.
			assertEquals("explicit", configuration(beta).getRankingMode());
			assertTrue(configuration(beta).isAlwaysLoadExecutionItems());
			IIterationPlanRecord release = plan("Release 1.0 Overview");
			assertEquals("_sampleProjectAreaMain0", release.getOwner().getItemId().getUuidValue());
			assertEquals("_sampleIterationRelease", release.getIteration().getItemId().getUuidValue());
			assertEquals("com.ibm.team.apt.plantype.release", release.getPlanType());
			assertFalse(configuration(release).isAlwaysLoadExecutionItems());
			for (IIterationPlanRecord plan : new IIterationPlanRecord[] { beta, release }) {
				// Setup gives each plan an overview page with an empty name. If a plan had no
				// page, getName would throw a NullPointerException.
				assertEquals("", TestServer.get().getService(IWikiService.class).findPageUsingOwner(plan, "overview").getName());
			}
		} finally {
			undoSampleInitialization();
		}
	}

	@Test
	public void aPlanWithoutNameIsReportedAndSkipped() throws Exception {
		// The area is built in memory. It shares the sample's development lines, so the iteration
		// path main/release1 in the specification names an existing iteration.
		IProjectArea area = (IProjectArea) IProjectArea.ITEM_TYPE.createItem();
		ItemType.of(area).set("name", "Setup Project");
		IProjectArea sample = (IProjectArea) TestServer.get().getService(IRepositoryItemService.class).fetchItem(TestServer.SAMPLE, null);
		ItemType.of(area).set("developmentLines", Arrays.asList(sample.getDevelopmentLines()));
		// The specification puts the setup participant on the initialize operation with two plans:
		// one without a name attribute and one named. It also gives every role the modify action
		// on saving iteration plans.
		ItemType.of(area).set("processSpecification", "<process-specification>"
				+ "<operation id='com.ibm.team.process.server.initializeProjectArea'><participant id='com.ibm.team.apt.participant.setupProject'><plans>"
				+ "<plan typeId='com.ibm.team.apt.plantype.release' iterationPath='main/release1'/>"
				+ "<plan name='Setup Release Plan' typeId='com.ibm.team.apt.plantype.release' iterationPath='main/release1'/>"
				+ "</plans></participant></operation>"
				+ "<permissions><role id='everyone'><operation id='com.ibm.team.apt.server.saveIterationPlan' actions='modify'/></role></permissions>"
				+ "</process-specification>");
		// The saved client item supplies the id used in the initialize request and in the owner
		// check below.
		IItem saved = TestServer.get().getService(IProcessServerService.class).saveProcessItems(new IProcessItem[] { area }).getClientItems()[0];

		JsonNode reports = new ObjectMapper().readTree(TestServer.request("POST", "process/initialize?projectAreaId=" + saved.getItemId().getUuidValue(), "").body).get("reports");
		// Only the nameless plan produces a report, with severity 2. Initialization still goes on
		// and creates the named plan.
		assertEquals(1, reports.size());
		assertEquals("Plan without name", reports.get(0).get("summary").asText());
		assertEquals(2, reports.get(0).get("severity").asInt());
		IIterationPlanRecord plan = plan("Setup Release Plan");
		// sameItemId compares item ids, so the plan's owner handle matches the saved area without
		// a fetch.
		assertTrue(plan.getOwner().sameItemId(saved));
		assertNotNull(TestServer.get().getService(IWikiService.class).findPageUsingOwner(plan, "overview"));
	}
}
