/*
 * Supplies attribute definitions for the plan attributes configuration data, derived from the
 * complexity attribute nodes of the process configuration. getNodes asks the wrapped
 * ProcessConfigurationNodeProvider for those nodes and builds one definition node for each that
 * names an attribute id. For every other configuration data id it contributes nothing.
 */
package com.ibm.team.apt.internal.common;

import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.ConfigurationNode;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.process.INodeProvider;
import com.ibm.team.apt.internal.common.process.ProcessConfigurationNodeProvider;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore.IPlanningProcessStore;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Attribute definitions for the attributes that the process configuration refers to: one for the
 * complexity attribute, which reads the work item attribute of the same id. A definition of that
 * id elsewhere comes first (see CompositeNodeProvider).
 */
public class ReferenceAttributeProvider implements INodeProvider
{
	private final ProcessConfigurationNodeProvider fProcess;

	public ReferenceAttributeProvider(IPlanningProcessStore process, IProgressMonitor monitor)
	{
		// All nodes are read through this provider over the planning process store.
		fProcess = new ProcessConfigurationNodeProvider(process);
	}

	public List<INode> getNodes(String configurationDataId) throws TeamRepositoryException
	{
		// Only the plan attributes data is answered; any other id, including null, gives an empty
		// immutable list.
		if (!ConfigurationElementFactory.PLAN_ATTRIBUTES.equals(configurationDataId)) {
			return Collections.emptyList();
		}
		List<INode> result = new ArrayList<INode>();
		for (INode complexity : fProcess.getNodes(ConfigurationElementFactory.COMPLEXITY_ATTRIBUTE)) {
			String id = complexity.getAttribute("attributeId"); //$NON-NLS-1$
			// A complexity node without an attribute id yields no definition.
			if (id != null) {
				// The definition's id and queryId are both the attribute id, so the planning
				// attribute reads the work item attribute of that id; a missing type becomes
				// "NUMBER" and the name is copied as it is, null included.
				result.add(new ConfigurationNode("attributeDefinition") //$NON-NLS-1$
						.setAttribute("id", id) //$NON-NLS-1$
						.setAttribute("name", complexity.getAttribute("name")) //$NON-NLS-1$ //$NON-NLS-2$
						.setAttribute("queryId", id) //$NON-NLS-1$
						.setAttribute("type", complexity.getAttribute("type") != null ? complexity.getAttribute("type") : "NUMBER")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		return result;
	}
}
