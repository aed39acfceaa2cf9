// Stand-in for the process component's collector of what the participants of an operation report.
package com.ibm.team.process.common.advice.runtime;

import com.ibm.team.process.common.advice.IReportInfo;

public interface IParticipantInfoCollector {

	IReportInfo createInfo(String summary, String description);

	void addInfo(IReportInfo info);
}
