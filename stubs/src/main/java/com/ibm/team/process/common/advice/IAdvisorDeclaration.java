// Stand-in for the process component's declaration of an advisor in a process specification.
package com.ibm.team.process.common.advice;

import com.ibm.team.process.common.IProcessConfigurationElement;

public interface IAdvisorDeclaration {

	IProcessConfigurationElement getConfigurationElement();
}
