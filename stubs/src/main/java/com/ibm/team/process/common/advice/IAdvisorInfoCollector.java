// Stand-in for the process component's collector of the advice of an operation.
package com.ibm.team.process.common.advice;

public interface IAdvisorInfoCollector {

	IAdvisorInfo createProblemInfo(String summary, String description, String type);

	void addInfo(IAdvisorInfo info);
}
