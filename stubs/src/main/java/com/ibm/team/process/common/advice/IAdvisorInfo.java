// Stand-in for the process component's piece of advice: a problem an advisor found.
package com.ibm.team.process.common.advice;

public interface IAdvisorInfo {

	void setProblemObject(Object problemObject);

	void setData(Object data);
}
