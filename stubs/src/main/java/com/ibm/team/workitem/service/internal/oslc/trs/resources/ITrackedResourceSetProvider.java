// Stand-in for the work item component's provider of a tracked resource set, declared in plugin.xml (see standin.Oslc).
package com.ibm.team.workitem.service.internal.oslc.trs.resources;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.workitem.service.internal.oslc.IPagedResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

import java.util.Collection;

public interface ITrackedResourceSetProvider {

	/** The resources of the set. */
	IPagedResource getBase(ResourceContext baseContext, RequestParameters parameters);

	/** The categories of the change events of the set's change log. */
	Collection<String> getChangeCategories();

	/** The resource of a change event of the change log. */
	IResource getChangeResource(IChangeEvent change);
}
