package com.ibm.team.apt.internal.common.process;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Gives the elements of a configuration data point, by the point's id.
 */
public interface INodeProvider
{
	/**
	 * The elements of the configuration data with the given id in their order; empty when the
	 * provider has none.
	 */
	List<INode> getNodes(String configurationDataId) throws TeamRepositoryException;
}
