/*
 * Maps each kind of planning element to its data id, element name and constructor, and turns
 * provider nodes into new element objects on demand. all gathers every matching node of every kind
 * assignable to the requested type, and find returns the first one with a given id. Both go
 * through nodes, which asks the provider at most once per data id and keeps the list for the life
 * of the factory. Creators receive fResolver, which calls back into find, so referred elements
 * come from the same provider and cache.
 */
package com.ibm.team.apt.internal.common.process;

import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.AttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.BacklogIteration;
import com.ibm.team.apt.internal.common.plantype.FilterDescription;
import com.ibm.team.apt.internal.common.plantype.GroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IBacklogIteration;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanEditorTabContribution;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.IProcessNature;
import com.ibm.team.apt.internal.common.plantype.ISchedulerDescription;
import com.ibm.team.apt.internal.common.plantype.ISnapshotType;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.plantype.PlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.PlanEditorTabContribution;
import com.ibm.team.apt.internal.common.plantype.PlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.PlanType;
import com.ibm.team.apt.internal.common.plantype.ProcessNature;
import com.ibm.team.apt.internal.common.plantype.SchedulerDescription;
import com.ibm.team.apt.internal.common.plantype.SnapshotType;
import com.ibm.team.apt.internal.common.plantype.SortModeDescription;
import com.ibm.team.apt.internal.common.plantype.ViewModeDescription;
import com.ibm.team.apt.internal.common.util.IFilter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Makes the planning configuration elements from the nodes of a provider. Each kind of element
 * has its configuration data point and element name; the elements of a kind are the nodes of that
 * name in the data of that point, e.g. view modes are the <code>viewMode</code> elements of
 * <code>com.ibm.team.apt.configuration.viewModes</code>. Elements that refer to others by id
 * (plan types to plan modes, plan modes to view, group and sort modes, filters and attributes)
 * are made with the referred elements, found through the same provider.
 */
public class ConfigurationElementFactory
{
	/**
	 * Finds a configuration element of a kind by its id.
	 */
	public interface Resolver
	{
		/**
		 * The first element of the kind with the id, or null when there is none.
		 */
		<T> T find(Class<T> type, String id) throws TeamRepositoryException;
	}

	/**
	 * Builds one element from its node; the resolver lets it look up the elements it refers to
	 * while it is being built.
	 */
	private interface Creator
	{
		Object create(INode node, Resolver resolver) throws TeamRepositoryException;
	}

	private static final String PREFIX = "com.ibm.team.apt.configuration."; //$NON-NLS-1$

	public static final String PLAN_ATTRIBUTES = PREFIX + "planAttributes"; //$NON-NLS-1$
	public static final String COMPLEXITY_ATTRIBUTE = PREFIX + "complexityAttribute"; //$NON-NLS-1$

	/**
	 * One row of the table below: the interface callers ask for, the data id holding its nodes,
	 * the element name those nodes carry, and how to build one.
	 */
	private static final class Kind
	{
		final Class<?> fType;
		final String fDataId;
		final String fElementName;
		final Creator fCreator;

		Kind(Class<?> type, String dataId, String elementName, Creator creator)
		{
			fType = type;
			fDataId = dataId;
			fElementName = elementName;
			fCreator = creator;
		}
	}

	/**
	 * all and find walk this list in order, so when a requested type covers several kinds, such as
	 * Object, both the results and the first id match follow this order. Only PlanModeDescription
	 * and PlanType are built with the resolver.
	 */
	private static final List<Kind> KINDS = Arrays.asList(
			new Kind(IAttributeDefinitionDescriptor.class, PLAN_ATTRIBUTES, "attributeDefinition", (node, resolver) -> new AttributeDefinitionDescriptor(node)), //$NON-NLS-1$
			new Kind(IViewModeDescription.class, PREFIX + "viewModes", "viewMode", (node, resolver) -> new ViewModeDescription(node)), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(IGroupModeDescription.class, PREFIX + "groupModes", "groupMode", (node, resolver) -> new GroupModeDescription(node)), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(ISortModeDescription.class, PREFIX + "sortModes", "sortMode", (node, resolver) -> new SortModeDescription(node)), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(IFilterDescription.class, PREFIX + "filters", "filter", (node, resolver) -> new FilterDescription(node)), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(IPlanCheckDescription.class, PREFIX + "planChecks", "planCheck", (node, resolver) -> new PlanCheckDescription(node)), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(ISchedulerDescription.class, PREFIX + "schedulers", "scheduler", (node, resolver) -> new SchedulerDescription(node)), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(IPlanEditorTabContribution.class, PREFIX + "planEditorTabs", "editorTab", (node, resolver) -> new PlanEditorTabContribution(node)), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(IPlanModeDescription.class, PREFIX + "planModes", PlanModeDescription.ELEMENT, PlanModeDescription::new), //$NON-NLS-1$
			new Kind(IPlanType.class, PREFIX + "planTypes", "planType", PlanType::new), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(IProcessNature.class, PREFIX + "processNatures", "processNature", (node, resolver) -> new ProcessNature(node)), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(ISnapshotType.class, PREFIX + "snapshotTypes", "snapshotType", (node, resolver) -> new SnapshotType(node)), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(IBacklogIteration.class, PREFIX + "backlogIterations", "backlogIteration", (node, resolver) -> new BacklogIteration(node)), //$NON-NLS-1$ //$NON-NLS-2$
			new Kind(IComplexityAttribute.class, COMPLEXITY_ATTRIBUTE, "complexityAttribute", (node, resolver) -> new ComplexityAttributeConfiguration(node))); //$NON-NLS-1$

	private final INodeProvider fProvider;
	/**
	 * Raw provider lists by data id, filled lazily by nodes and never cleared, so a factory keeps
	 * the provider's state as of its first request for each data id.
	 */
	private final Map<String, List<INode>> fNodes = new HashMap<String, List<INode>>();
	/**
	 * Handed to every creator, so nested lookups share this factory's node cache instead of
	 * starting a new one.
	 */
	private final Resolver fResolver = new Resolver() {
		public <T> T find(Class<T> type, String id) throws TeamRepositoryException
		{
			return ConfigurationElementFactory.this.find(type, id);
		}
	};

	public ConfigurationElementFactory(INodeProvider provider)
	{
		fProvider = provider;
	}

	/**
	 * The elements of every kind that is the type or a subtype of it, whose nodes the filter
	 * (when given) accepts, in the order of the kinds and of their nodes.
	 */
	public static <T> List<T> allInstances(Class<T> type, IFilter<INode> filter, INodeProvider provider, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// A fresh factory for each call, so nothing is cached between calls.
		return new ConfigurationElementFactory(provider).all(type, filter);
	}

	public <T> List<T> all(Class<T> type, IFilter<INode> filter) throws TeamRepositoryException
	{
		List<T> result = new ArrayList<T>();
		for (Kind kind : KINDS) {
			// Only kinds whose interface is the requested type or a subtype of it; asking for
			// IPlanType reaches only the plan type kind.
			if (type.isAssignableFrom(kind.fType)) {
				for (INode node : nodes(kind)) {
					if (filter == null || filter.accept(node)) {
						// Each accepted node yields a new object; only nodes are cached, so two
						// calls give different objects for the same node.
						result.add(type.cast(kind.fCreator.create(node, fResolver)));
					}
				}
			}
		}
		return result;
	}

	public <T> T find(Class<T> type, String id) throws TeamRepositoryException
	{
		// A null id matches nothing, so an absent reference attribute gives null without touching
		// the provider.
		if (id == null) {
			return null;
		}
		for (Kind kind : KINDS) {
			if (type.isAssignableFrom(kind.fType)) {
				for (INode node : nodes(kind)) {
					// The first node in provider order wins, so an element from an earlier
					// provider shadows a later one with the same id.
					if (id.equals(node.getAttribute("id"))) { //$NON-NLS-1$
						// Creating the element can recurse into find through fResolver for the
						// elements it refers to.
						return type.cast(kind.fCreator.create(node, fResolver));
					}
				}
			}
		}
		return null;
	}

	/**
	 * The nodes of the kind's configuration data that have the kind's element name.
	 */
	private List<INode> nodes(Kind kind) throws TeamRepositoryException
	{
		// One provider call per data id for this factory; an empty list is cached too, since only
		// null means not asked yet.
		List<INode> nodes = fNodes.get(kind.fDataId);
		if (nodes == null) {
			nodes = fProvider.getNodes(kind.fDataId);
			fNodes.put(kind.fDataId, nodes);
		}
		// A new filtered list each time, so callers never hold the cached list, and kinds sharing
		// a data id could differ only by element name.
		List<INode> result = new ArrayList<INode>();
		for (INode node : nodes) {
			if (kind.fElementName.equals(node.getName())) {
				result.add(node);
			}
		}
		return result;
	}
}
