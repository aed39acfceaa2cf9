/*
 * Builds a ResourcePlanningStore; ResourcePlanningStores.getOrCreate calls it with true.
 */
package com.ibm.team.apt.internal.service.resource;

public interface IResourcePlanningStoreFactory {
	public ResourcePlanningStore createResourcePlanningStoreFactory(boolean cache);
}
