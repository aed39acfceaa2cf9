/*
 * Configuration lookups all go through factory(), which builds a new ConfigurationElementFactory
 * each time, so no configuration object outlives a call. getItemStore lazily creates the one store
 * the server shares, and clearCaches only drops a project area from it. fetchRelatedPlans2 gathers
 * the plan's iteration, its ancestors and its descendants, then queries the other plans on any of
 * them.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.ReferenceAttributeProvider;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel;
import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.process.CompositeNodeProvider;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.process.INodeProvider;
import com.ibm.team.apt.internal.common.process.ProcessConfigurationNodeProvider;
import com.ibm.team.apt.internal.common.process.StaticConfigurationDataRegistry;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.IFilter;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.workitem.common.IAuditableCommonProcess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The server's plan service. It keeps one item store for the whole server, and reads the planning
 * configuration of a project area from its process configuration, with the built-in definitions
 * that the process configuration does not override by id, and the attribute definitions that
 * stand in for attributes the configuration refers to.
 */
public class IterationPlanService extends AbstractPlanService implements IIterationPlanService
{
	/** The size of the first page of related plans; later pages come from the query service. */
	private static final int RELATED_PLANS_PAGE_SIZE = 512;

	private PlanningItemStore fItemStore;

	/**
	 * Synchronized so that concurrent first calls create one store, not two.
	 */
	public synchronized IPlanningItemStore getItemStore()
	{
		if (fItemStore == null) {
			fItemStore = new PlanningItemStore(getItemService(), getProcessServer());
		}
		return fItemStore;
	}

	/**
	 * The configuration is read anew on each lookup; only the project area in the item store is
	 * dropped.
	 */
	@Override
	protected void clearCaches(IProjectAreaHandle projectAreaHandle)
	{
		getItemStore().invalidate(projectAreaHandle);
	}

	@Override
	public void createModificationChangeEvent(IIterationPlanRecordHandle planHandle) throws TeamRepositoryException
	{
		super.createModificationChangeEvent(planHandle);
	}

	public <T> T findConfigurationElement2(Class<T> type, String id, IPlanningItemStore.IPlanningProcessStore process, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		// Looks up in a new factory over the given process store, not the shared store's, so the
		// caller picks which store is read.
		return factory(process, monitor).find(type, id);
	}

	public <T> List<T> findConfigurationElements2(Class<T> type, IPlanningItemStore.IPlanningProcessStore process, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		// Keeps only the first node for each pair of node name and id attribute, so an element
		// offered earlier hides a later one with the same name and id, e.g. a configured plan type
		// hides a built-in one of that id.
		IFilter<INode> firstOfEachId = new IFilter<INode>() {
			// Belongs to one filter instance, and a new filter is made on each call, so ids seen
			// in one listing never affect the next.
			private final Set<String> fIds = new HashSet<String>();

			public boolean accept(INode node)
			{
				// Set.add returns false for a key already seen, which rejects the node.
				return fIds.add(node.getName() + ' ' + node.getAttribute("id")); //$NON-NLS-1$
			}
		};
		return factory(process, monitor).all(type, firstOfEachId);
	}

	public IComplexityAttribute findComplexityAttribute(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Uses the shared server store; PlanningServerService calls findComplexityAttribute2 with
		// a session store instead.
		return findComplexityAttribute2(projectArea, getItemStore(), monitor);
	}

	public IComplexityAttribute findComplexityAttribute2(IProjectAreaHandle projectArea, IPlanningItemStore itemStore, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		// Lists all complexity attributes with no filter and returns the first, so with several
		// the provider order decides.
		List<IComplexityAttribute> attributes = factory(itemStore.getProcessStore(projectArea, monitor), monitor).all(IComplexityAttribute.class, null);
		return attributes.isEmpty() ? null : attributes.get(0);
	}

	public IPlanType findPlanType(IAuditableCommonProcess process, String planTypeId, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// The plan type is resolved against the process store of the process's area, read through
		// the shared store.
		return findConfigurationElement2(IPlanType.class, planTypeId, getItemStore().getProcessStore(process.getProcessArea(), monitor), monitor);
	}

	/**
	 * Makes every configuration element of the project area, which fails on the first element
	 * that cannot be read or refers to an element that does not exist.
	 */
	public void validatePlanningConfiguration(IProjectAreaHandle projectArea) throws TeamRepositoryException
	{
		// Runs without a progress monitor; listing the IConfigurationElement type builds every
		// element of any kind, and the list is dropped because only the failure matters.
		factory(getItemStore().getProcessStore(projectArea, null), null).all(IConfigurationElement.class, null);
	}

	/**
	 * The other plans on the plan's iteration or on an iteration above or below it, by name.
	 */
	public IItemQueryPage fetchRelatedPlans2(IIterationPlanRecordHandle planHandle, IPlanningItemStore itemStore, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		// The plan and its iteration are fetched complete, because their iteration, parent and
		// children links are read next.
		IIterationPlanRecord plan = (IIterationPlanRecord) itemStore.fetchCompleteItem(planHandle, monitor);
		IIteration iteration = (IIteration) itemStore.fetchCompleteItem(plan.getIteration(), monitor);
		List<IIterationHandle> iterations = new ArrayList<IIterationHandle>();
		// Walks upward, adding the iteration and then each ancestor until one has no parent: for a
		// sprint S1 under a release R, the list starts S1, R.
		for (IIteration parent = iteration; parent != null;) {
			iterations.add(parent);
			parent = parent.getParent() != null ? (IIteration) itemStore.fetchCompleteItem(parent.getParent(), monitor) : null;
		}
		// Then adds all descendants depth-first, each child before its own children; starting from
		// the children keeps the iteration itself from being added twice.
		addChildren(iteration, iterations, itemStore, monitor);

		IterationPlanRecordQueryModel model = IterationPlanRecordQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		List<Object> parameters = new ArrayList<Object>();
		// One handle argument per iteration, with each value added to parameters in the order the
		// arguments are made, so arguments and values pair up.
		IItemHandleInputArg[] iterationArgs = new IItemHandleInputArg[iterations.size()];
		for (int i = 0; i < iterationArgs.length; i++) {
			iterationArgs[i] = query.newItemHandleArg();
			parameters.add(iterations.get(i));
		}
		IPredicate predicate = model.iteration()._in(iterationArgs);
		// Leaves out the plan itself; its id goes last in parameters to match the UUID argument
		// made after the iteration arguments.
		predicate = predicate._and(model.itemId()._notEq(query.newUUIDArg()));
		parameters.add(plan.getItemId());
		query.filter(predicate);
		query.orderByAsc(model.name());
		return getService(IQueryService.class).queryItems(query, parameters.toArray(), RELATED_PLANS_PAGE_SIZE);
	}

	/**
	 * Recurses once per level of the tree below the given iteration, fetching each child complete
	 * to read its own children.
	 */
	private static void addChildren(IIteration iteration, List<IIterationHandle> result, IPlanningItemStore itemStore, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		for (IIterationHandle handle : iteration.getChildren()) {
			result.add(handle);
			addChildren((IIteration) itemStore.fetchCompleteItem(handle, monitor), result, itemStore, monitor);
		}
	}

	/**
	 * The elements of the process configuration first, then the built-in ones, then those that
	 * stand in for referred attributes.
	 */
	private static ConfigurationElementFactory factory(IPlanningItemStore.IPlanningProcessStore process, IProgressMonitor monitor)
	{
		// The process configuration comes before the static registry in the array, the order
		// findConfigurationElements2 relies on to let a configured element hide a built-in one of
		// the same id.
		return new ConfigurationElementFactory(new CompositeNodeProvider(new ReferenceAttributeProvider(process, monitor), new INodeProvider[] {
				new ProcessConfigurationNodeProvider(process), StaticConfigurationDataRegistry.getInstance() }));
	}
}
