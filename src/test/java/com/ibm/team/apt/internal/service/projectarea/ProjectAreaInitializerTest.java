/*
 * Checks that initializing the project area over HTTP creates its planning work item attributes,
 * refuses a second initialization and leaves an uninitialized area without them. Attributes are
 * counted by scanning every attribute item for its project area's UUID. After each test,
 * SetupProjectParticipantTest's undo removes the plans set up and marks the area uninitialized
 * again, so the initialization can run once more.
 */
package com.ibm.team.apt.internal.service.projectarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import standin.TestServer;

/** The planning attributes that a project area's initialization and changes create. */
public class ProjectAreaInitializerTest {

	private static final String SAMPLE = "_sampleProjectAreaMain0";

	/** The initialization also sets up the plans that the sample configures: they go again, and the sample is uninitialized again. */
	@After
	public void removeThePlansSetUp() throws Exception {
		// Runs after every test, so each test starts with the area not initialized.
		com.ibm.team.apt.internal.service.SetupProjectParticipantTest.undoSampleInitialization();
	}

	@Test
	public void initializationCreatesThePlanningAttributesAndIsNotRepeated() throws Exception {
		assertEquals(200, TestServer.request("POST", "process/initialize?projectAreaId=" + SAMPLE, "").status);
		IWorkItemServer workItems = TestServer.get().getService(IWorkItemServer.class);
		IProjectAreaHandle sample = TestServer.SAMPLE;
		assertEquals("Minimal Estimate", workItems.findAttribute(sample, "com.ibm.team.apt.estimate.minimal", null).getDisplayName());
		assertEquals("duration", workItems.findAttribute(sample, "com.ibm.team.apt.estimate.maximal", null).getAttributeType());
		assertEquals("Ranking (Priority)", workItems.findAttribute(sample, "com.ibm.team.apt.attribute.planitem.priority._pm7NmRYUEd6L1tNIGdz5qQ", null).getDisplayName());
		assertEquals("Rank", workItems.findAttribute(sample, NewRankingAttributeHelper.NEW_RANKING_ATTRIBUTE_ID, null).getDisplayName());

		// Attributes are counted before the second call: a repeated initialization must answer 409
		// and add none.
		int count = attributes(SAMPLE).size();
		assertEquals(409, TestServer.request("POST", "process/initialize?projectAreaId=" + SAMPLE, "").status);
		assertEquals(count, attributes(SAMPLE).size());
	}

	@Test
	public void anAreaNotInitializedGetsNone() throws Exception {
		// A newly created area gets no planning attributes at all.
		IProjectAreaHandle other = TestServer.createProjectArea("Uninitialized Project", false);
		assertTrue(attributes(other.getItemId().getUuidValue()).isEmpty());
	}

	/**
	 * Keeps the attributes whose project area UUID equals the given id.
	 */
	private static List<IAttribute> attributes(String projectAreaId) throws Exception {
		List<IAttribute> result = new ArrayList<IAttribute>();
		for (IItem item : TestServer.items(IAttribute.ITEM_TYPE)) {
			if (((IAttribute) item).getProjectArea().getItemId().getUuidValue().equals(projectAreaId)) {
				result.add((IAttribute) item);
			}
		}
		return result;
	}
}
