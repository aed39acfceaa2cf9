/*
 * Gets IPlanningServerService from the test server. On the sample project area it expects the
 * top-level work item types to be exactly "story" and checks the complexity attribute's id and
 * display name. A project area created for the second test yields no top-level types.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.apt.common.ComplexityAttribute;
import com.ibm.team.apt.service.IPlanningServerService;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.Collections;

import org.junit.Test;

import standin.TestServer;

/** The planning lookups of the registered planning server service. */
public class PlanningServerServiceTest {

	@Test
	public void topLevelTypesAndComplexityOfTheSample() throws Exception {
		IPlanningServerService service = TestServer.get().getService(IPlanningServerService.class);
		// A list compares by order and size, so an extra type or a different one fails this check.
		assertEquals(Collections.singletonList("story"), service.fetchTopLevelWorkItemTypes(TestServer.SAMPLE, null));
		ComplexityAttribute complexity = service.fetchComplexityAttribute(TestServer.SAMPLE, null);
		assertEquals("com.ibm.team.apt.attribute.complexity", complexity.getAttributeId());
		assertEquals("Story Points", complexity.getDisplayName());
	}

	@Test
	public void noBindingNoTopLevelTypes() throws Exception {
		IProjectAreaHandle other = TestServer.createProjectArea("Unbound Project", false);
		// isEmpty is called on the result directly, so for an area with nothing configured the
		// service returns an empty list, not null.
		assertTrue(TestServer.get().getService(IPlanningServerService.class).fetchTopLevelWorkItemTypes(other, null).isEmpty());
	}
}
