/*
 * Looks up a project area's configuration data through the planning process store and wraps each
 * top-level element, and its children on request, as an INode, so the factory reads process
 * configuration like any other node source.
 */
package com.ibm.team.apt.internal.common.process;

import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore.IPlanningProcessStore;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The elements that the process configuration of a project area gives for a configuration data
 * point.
 */
public class ProcessConfigurationNodeProvider implements INodeProvider
{
	private final IPlanningProcessStore fProcess;

	public ProcessConfigurationNodeProvider(IPlanningProcessStore process)
	{
		fProcess = process;
	}

	public List<INode> getNodes(String configurationDataId) throws TeamRepositoryException
	{
		IProcessConfigurationData data = fProcess.findProcessConfiguration(configurationDataId, null);
		// No data for the id gives an empty list, so a composite provider simply moves on to its
		// next source.
		if (data == null) {
			return Collections.emptyList();
		}
		List<INode> result = new ArrayList<INode>();
		for (IProcessConfigurationElement element : data.getElements()) {
			// Wrapping copies nothing; every name and attribute read goes to the element.
			result.add(new ElementNode(element));
		}
		return result;
	}

	/**
	 * A process configuration element seen as a node.
	 */
	private static class ElementNode implements INode
	{
		private final IProcessConfigurationElement fElement;

		ElementNode(IProcessConfigurationElement element)
		{
			fElement = element;
		}

		public String getName()
		{
			return fElement.getName();
		}

		public String getAttribute(String name)
		{
			return fElement.getAttribute(name);
		}

		public INode[] getChildren()
		{
			// Children are wrapped anew on every call, so two calls give different wrapper arrays
			// for the same elements.
			IProcessConfigurationElement[] children = fElement.getChildren();
			INode[] result = new INode[children.length];
			for (int i = 0; i < children.length; i++) {
				result[i] = new ElementNode(children[i]);
			}
			return result;
		}
	}
}
