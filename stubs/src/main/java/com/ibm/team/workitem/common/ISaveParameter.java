// Stand-in for the work item component's data of a save operation, handed to its advisors.
package com.ibm.team.workitem.common;

import com.ibm.team.repository.common.IAuditable;

import java.util.TimeZone;

public interface ISaveParameter {

	IAuditable getNewState();

	ISaveOperationParameter getSaveOperationParameter();

	interface ISaveOperationParameter {

		IAuditableCommon getAuditableCommon();

		TimeZone getUserTimeZone();
	}
}
