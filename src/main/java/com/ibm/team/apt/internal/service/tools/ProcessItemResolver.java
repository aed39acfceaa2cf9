/*
 * Resolves, for a development line, its current iterations and its backlog iteration, and answers
 * whether a given iteration is one of them. Both lookups use lazily created per-instance maps
 * keyed by development line, and the maps are never cleared. Repeated questions about the same
 * line therefore cost one remote call each, for the life of the resolver. isCurrentIteration and
 * isBacklogIteration start from the iteration's own development line and delegate to the two fetch
 * methods.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.plantype.IBacklogIteration;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.service.rest.serialize.items.DevelopmentLineSerializable;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;

public class ProcessItemResolver
{
    private final IProcessServerService fPIS;
    private final IAuditableServer fAuditableServer;
    private final IIterationPlanService fIterationPlanService;

    /**
     * Created on first use; entries stay cached until this resolver is discarded.
     */
    private ItemMap<IDevelopmentLineHandle, ItemSet<IIteration>> fCurrentIterations;
    private ItemMap<IDevelopmentLineHandle, IIteration> fBacklogIterations;

    private Map<UUID, IAuditableCommonProcess> fCommonProcessCache;

    private final IPlanningItemStore fItemStore;

    public ProcessItemResolver(IProcessServerService pis, IAuditableServer auditableServer,
            IIterationPlanService ips, IPlanningItemStore itemStore)
    {
        fPIS = pis;
        fAuditableServer = auditableServer;
        fIterationPlanService = ips;
        fItemStore = itemStore;

        fCommonProcessCache = new HashMap<UUID, IAuditableCommonProcess>(5);
    }

    /**
     * On a cache miss it asks the process service for the current iterations, stores them as a
     * set, and caches each one in the item store so later fetches can find them.
     */
    public ItemSet<IIteration> fetchCurrentIterations(IDevelopmentLineHandle timeline)
            throws TeamRepositoryException
    {
        // first search in cache
        if (fCurrentIterations == null)
        {
            fCurrentIterations = new ItemHashMap<IDevelopmentLineHandle, ItemSet<IIteration>>();
        }

        ItemSet<IIteration> result = fCurrentIterations.get(timeline);
        if (result != null)
        {
            return result;
        }

        // call service
        IIteration[] currentIterations = fPIS.getCurrentIterations(timeline);
        // Turned into a set so isCurrentIteration can test membership by item.
        result = new ItemHashSet<IIteration>(Arrays.asList(currentIterations));

        // add result to the cache
        fCurrentIterations.put(timeline, result);

        // cache all iterations
        for (IIteration iter : currentIterations)
        {
            fItemStore.cache(iter);
        }

        return result;
    }

    public IIteration fetchBacklogIteration(IDevelopmentLineHandle handle) throws TeamRepositoryException
    {
        if (fBacklogIterations == null)
        {
            fBacklogIterations = new ItemHashMap<IDevelopmentLineHandle, IIteration>();
        }

        IIteration result = fBacklogIterations.get(handle);
        // containsKey is what tells a line with no backlog apart from a line not yet looked up;
        // without it the configuration would be searched again on every call.
        if (result != null || fBacklogIterations.containsKey(handle)) // a null result is cached too
        {
            return result;
        }

        // The development line is loaded so its id can name the backlog configuration and its
        // project area can select the process store.
        IDevelopmentLine timeline = fItemStore.fetchItem(handle, DevelopmentLineSerializable.PROFILE, null);
        String backlogId = timeline.getId();

        NullProgressMonitor monitor = new NullProgressMonitor();
        IPlanningItemStore.IPlanningProcessStore processStore = fItemStore.getProcessStore(timeline.getProjectArea(),
                null);
        IBacklogIteration backlogIterationConfig = fIterationPlanService.findConfigurationElement2(
                IBacklogIteration.class, backlogId, processStore, monitor);
        // No configuration element means the line has no backlog iteration; null is stored and
        // returned.
        if (backlogIterationConfig != null)
        {
            // Turns the configured path into an iteration of the line's project area.
            result = Iterations.resolveIterationFromPath(timeline.getProjectArea(), backlogIterationConfig.getPath(),
                    fItemStore, monitor);
        }
        else
        {
            result = null;
        }
        fBacklogIterations.put(handle, result);

        return result;
    }

    public boolean isCurrentIteration(IIteration iteration) throws TeamRepositoryException
    {
        // Fetches, or reuses, the set for the iteration's own development line, so the first call
        // for a line makes the remote call.
        return fetchCurrentIterations(iteration.getDevelopmentLine()).contains(iteration);
    }

    public boolean isBacklogIteration(IIteration iteration) throws TeamRepositoryException
    {
        // A null iteration is never a backlog iteration, and no lookup is made for it.
        if (iteration == null)
        {
            return false;
        }
        // sameItemId is called with whatever fetchBacklogIteration returned, which is null when
        // the line has no backlog.
        return iteration.sameItemId(fetchBacklogIteration(iteration.getDevelopmentLine()));
    }

}
