// Stand-in for the work item component's OSLC contexts of change events: oslc/trs/changes/{id}, the id of the event.
package com.ibm.team.workitem.service.internal.oslc.trs.resources;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;

import java.util.Collections;

public final class ChangeEventResourceHandler {

	public static final String PATH = "oslc/trs/changes/{id}"; //$NON-NLS-1$

	private ChangeEventResourceHandler() {
	}

	public static ResourceContext createContext(IChangeEvent changeEvent) {
		VariablePath template = new VariablePath(PATH);
		return new ResourceContext(template.bind(Collections.singletonMap("id", changeEvent.getItemId().getUuidValue())), PATH); //$NON-NLS-1$
	}
}
