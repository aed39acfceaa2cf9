/*
 * Checks that the configuration ETag of a project area is stable across calls and changes once the
 * area is saved. It reads the tag twice, saves a working copy of the fetched area through the
 * process service, checks that the save moved the modification time, then reads the tag twice
 * more.
 */
package com.ibm.team.apt.internal.service.projectarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.junit.Test;

import standin.Server;
import standin.TestServer;

/** The configuration ETag of a project area stays until the project area is saved. */
public class ProjectConfigurationETagServiceTest {

	@Test
	public void eTagChangesWhenTheProjectAreaIsSaved() throws Exception {
		Server server = TestServer.get();
		IProjectConfigurationETagService service = server.getService(IProjectConfigurationETagService.class);
		IProjectAreaHandle handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleProjectAreaMain0"), null);
		UUID first = service.getETag(handle);
		// Repeated calls without a save must agree.
		assertEquals(first, service.getETag(handle));

		IProjectArea projectArea = (IProjectArea) server.getService(IRepositoryItemService.class).fetchItem(handle, IRepositoryItemService.COMPLETE);
		// The short pause lets the saved area get a later modification time than the fetched one,
		// which the assertion after the save checks.
		Thread.sleep(5);
		IProjectArea saved = (IProjectArea) server.getService(IProcessServerService.class)
				.saveProcessItems(new IProcessItem[] { (IProcessItem) projectArea.getWorkingCopy() }).getClientItems()[0];
		assertTrue(saved.modified().after(projectArea.modified()));
		UUID second = service.getETag(handle);
		// The save must produce a new tag, which then stays stable as well.
		assertNotEquals(first, second);
		assertEquals(second, service.getETag(handle));
	}
}
