/*
 * Tests the plan process service: listing the iteration types of the sample project area and
 * creating an iteration under the release iteration. The create test reads its result straight
 * from the repository. It then restores the release's children list and deletes the new iteration,
 * so other tests see the sample unchanged.
 */
package com.ibm.team.apt.internal.service.rest;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import standin.ItemType;
import com.ibm.team.repository.service.IRepositoryItemService;
import standin.TestServer;

/** The iteration types of a project area, and a new iteration. */
public class PlanProcessRestServiceTest {

	/**
	 * The handle of the sample release iteration, the parent of the created iteration.
	 */
	private static final IIterationHandle RELEASE = (IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleIterationRelease"), null);

	@Test
	public void iterationTypesOfTheSample() throws Exception {
		JsonNode result = PlanRest.json("GET", PlanRest.PROCESS + "iterationTypes", "projectAreaId", PlanRest.PROJECT_AREA);
		assertEquals(2, result.get("items").size());
		// A TreeSet sorts the ids, so the assertion does not depend on the order of
		// referencedItems.
		TreeSet<String> ids = new TreeSet<String>();
		for (JsonNode type : result.get("referencedItems")) {
			ids.add(type.get("id").asText());
		}
		assertEquals("[release, sprint]", ids.toString());
		// Without projectAreaId the service answers 400 with a plain text message.
		TestServer.Response missing = PlanRest.call("GET", PlanRest.PROCESS + "iterationTypes");
		assertEquals(400, missing.status);
		assertEquals("No project area set", missing.text());
	}

	@Test
	public void createdIterationIsAChildOfItsParent() throws Exception {
		IRepositoryItemService repository = TestServer.get().getService(IRepositoryItemService.class);
		PlanRest.json("POST", PlanRest.PROCESS + "createIteration", "jsonObject",
				"{\"id\":\"sprint3\",\"name\":\"Sprint 3\",\"iterationTypeItemId\":\"\",\"parentIterationId\":\"_sampleIterationRelease\",\"startDateTime\":1801000000000}");
		IIteration release = (IIteration) repository.fetchItem(RELEASE, null);
		// Copied into a list so that subList can rebuild the original children in finally.
		List<IIterationHandle> children = new ArrayList<IIterationHandle>(Arrays.asList(release.getChildren()));
		// The release had two children, and the new iteration is expected at the third position.
		assertEquals(3, children.size());
		IIteration created = (IIteration) repository.fetchItem(children.get(2), null);
		try {
			assertEquals("Sprint 3", created.getName());
			assertEquals(1801000000000L, created.getStartDate().getTime());
			assertEquals(release.getDevelopmentLine().getItemId(), created.getDevelopmentLine().getItemId());
		} finally {
			IIteration restored = (IIteration) release.getWorkingCopy();
			// The children are set through ItemType and cut back to the first two before the
			// created iteration is deleted.
			ItemType.of(restored).set("children", children.subList(0, 2));
			repository.saveItem(restored);
			repository.deleteItem(created);
		}
	}

	@Test
	public void createIterationWithoutParentIsRefused() throws Exception {
		// An iteration without parentIterationId is refused with 400.
		assertEquals(400, PlanRest.call("POST", PlanRest.PROCESS + "createIteration", "jsonObject", "{\"id\":\"s\",\"name\":\"S\",\"iterationTypeItemId\":\"\"}").status);
	}
}
