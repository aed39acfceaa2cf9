package com.ibm.team.apt.internal.common.process;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of several providers, in the order of the providers, followed by the elements of
 * the references provider. The references provider gives elements that stand in for what the
 * configuration refers to without defining it, so any definition of the others comes first and,
 * with a filter that keeps the first element of each id, shadows them.
 */
public class CompositeNodeProvider implements INodeProvider
{
	private final INodeProvider fReferences;
	private final INodeProvider[] fProviders;

	public CompositeNodeProvider(INodeProvider references, INodeProvider[] providers)
	{
		fReferences = references;
		fProviders = providers;
	}

	public List<INode> getNodes(String configurationDataId) throws TeamRepositoryException
	{
		List<INode> result = new ArrayList<INode>();
		for (INodeProvider provider : fProviders) {
			// Every provider is asked on every call; nothing is cached here.
			result.addAll(provider.getNodes(configurationDataId));
		}
		// A null references provider just adds nothing; the providers array itself must not be
		// null, or the loop above throws.
		if (fReferences != null) {
			result.addAll(fReferences.getNodes(configurationDataId));
		}
		return result;
	}
}
