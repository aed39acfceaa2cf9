/*
 * Finds which of the given plan items fall outside a scope expression. ScopePredicateBuilder turns
 * the expression into a predicate, which is ANDed with a match on the items' ids and run as one
 * work item query. Every item the query returns is in scope and is removed, so what remains is the
 * descoped set. Wherever no predicate or no result can be had, the result is an empty collection
 * rather than an error.
 */
package com.ibm.team.apt.internal.service.tools.scope.impl;

import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper.PlanItemInfo;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DescopedItemsResolver {

	private static final BaseWorkItemQueryModel.WorkItemQueryModel MODEL = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;

	private static final Collection<PlanItemInfo> EMPTY = Collections.emptySet();

	private final String fScopeExpression;
	private final IProjectArea fProjectArea;
	private final IWorkItemServer fWorkItemServer;
	private final IServerQueryService fQueryService;

	public DescopedItemsResolver(String scopeExpression, IProjectArea projectArea, IWorkItemServer workItemServer, IServerQueryService queryService) {
		fScopeExpression = scopeExpression;
		fProjectArea = projectArea;
		fWorkItemServer = workItemServer;
		fQueryService = queryService;
	}
	
	/**
	 * A null expression, a null list or an empty list returns the shared immutable empty set
	 * without running any query.
	 */
	public Collection<PlanItemInfo> getDescopedItemsFrom(Collection<PlanItemInfo> items) {
		if (fScopeExpression == null || items == null || items.isEmpty()) {
			return EMPTY;
		} else {
			return queryOverItemsAndScope(items);
		}
	}

	private Collection<PlanItemInfo> queryOverItemsAndScope(Collection<PlanItemInfo> items) {
		final Map<UUID, PlanItemInfo> idsToInfos = mapUUIDsToInfos(items);
		final UUID[] ids = idsToInfos.keySet().toArray(new UUID[0]);
		return buildAndRunQuery(idsToInfos, ids);
	}

	private Collection<PlanItemInfo> buildAndRunQuery(final Map<UUID, PlanItemInfo> idsToInfos, final UUID[] ids) {
		final IItemQuery query = buildQuery(ids);
		if (query != null) {
			return runQueryAndSubtractInScopeItems(idsToInfos, query);
		} else {
			return EMPTY;
		}
	}

	/**
	 * Example: items A, B and C are queried by id. If the query returns handles for A and C, only
	 * B's info is left in the map and returned. The result is the map's values view, not a copy. A
	 * failing query returns empty, so no item is reported as descoped.
	 */
	private Collection<PlanItemInfo> runQueryAndSubtractInScopeItems(final Map<UUID, PlanItemInfo> idsToInfos, final IItemQuery query) {
		try {
			final IItemQueryResult result = fQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
			
			final IItemHandle[] handles = result.toHandleArray();
			for (IItemHandle handle : handles) {
				idsToInfos.remove(handle.getItemId());
			}
			return idsToInfos.values();
		} catch (TeamRepositoryException e) {
			return EMPTY;
		}
	}

	private IItemQuery buildQuery(UUID[] ids) {
		final IPredicate predicate = buildPredicate(ids);
		if (predicate != null) {
			final IItemQuery query = IItemQuery.FACTORY.newInstance(MODEL);
			query.distinct().filter(predicate);
			return query;
		} else {
			return null;
		}
	}

	private IPredicate buildPredicate(UUID[] ids) {
		final IPredicate matchItemsInScope = matchWorkItemsInScope();
		return constrainToIds(matchItemsInScope, ids);
	}

	/**
	 * If the scope yields no predicate, this returns null so that buildQuery skips the query
	 * entirely. The id constraint is never run on its own.
	 */
	private IPredicate constrainToIds(IPredicate priorMatching, UUID[] ids) {
		final IPredicate constrainToIds = MODEL.itemId()._in(ids);
		return priorMatching == null ? null : constrainToIds._and(priorMatching);
	}

	private IPredicate matchWorkItemsInScope() {
		final ScopePredicateBuilder scopeBuilder = new ScopePredicateBuilder(fScopeExpression, fProjectArea, fWorkItemServer);
		return scopeBuilder.build();
	}

	/**
	 * Items that share an item id collapse into one entry, the last one seen, so each id is
	 * queried and reported only once.
	 */
	private Map<UUID, PlanItemInfo> mapUUIDsToInfos(Collection<PlanItemInfo> items) {
		final Map<UUID, PlanItemInfo> idsToInfos = new HashMap<UUID, PlanItemInfo>();
		for (PlanItemInfo info : items) {
			final UUID id = info.handle.getItemId();
			idsToInfos.put(id, info);
		}
		return idsToInfos;
	}

}
