package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.repository.service.IItemETagProvider;
import com.ibm.team.workitem.service.internal.oslc.ResourceETagProvider;

/**
 * ETag computation is inherited unchanged from ResourceETagProvider.
 */
@SuppressWarnings("nls")
public class PlanningComponentItemsETagProvider extends ResourceETagProvider implements IItemETagProvider {
	// Nothing to do here. The implementation in ResourceETagProvider meets our needs
}
