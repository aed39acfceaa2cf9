/*
 * Calls the registered team load service directly, with handles for a team area and an iteration,
 * and passes only if LicenseNotGrantedException is thrown.
 */
package com.ibm.team.apt.internal.service.teamload;

import static org.junit.Assert.fail;

import com.ibm.team.apt.internal.common.teamload.ITeamLoadService;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.UUID;

import org.junit.Test;

import standin.TestServer;

/** The team load of Team Alpha in Sprint 2, through the registered service, stops at its licence check. */
public class TeamLoadServiceTest {

	@Test
	public void refusedByTheLicenceCheck() throws Exception {
		ITeamLoadService service = TestServer.get().getService(ITeamLoadService.class);
		try {
			// The handles are made from item ids alone, with no state id.
			service.fetchTeamLoadInformation((IProcessAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleTeamAreaAlpha000"), null),
					(IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(UUID.valueOf("_sampleIterationSprint2"), null));
			// Reaching this line means the call returned instead of being refused.
			fail();
		} catch (LicenseNotGrantedException e) {
			// the licence stand-in refuses
		}
	}
}
