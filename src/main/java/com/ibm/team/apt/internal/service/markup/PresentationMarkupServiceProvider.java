package com.ibm.team.apt.internal.service.markup;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.internal.preview.presentations.IPresentationMarkupExtensionServiceProvider;

/**
 * Convenience implementation of the extension service provider that functions in a work item
 * presentation factory. This simply forwards lookup to the normal services. Parts can simply #getExtensionService(IFooService) to get the same services.
 * 
 */
public class PresentationMarkupServiceProvider extends AbstractService implements IPresentationMarkupExtensionServiceProvider {

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.service.internal.preview.presentations.IPresentationMarkupExtensionServiceProvider#getExtensionService(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	public <T> T getExtensionService(Class<T> serviceInterface) {
		// The cast is unchecked, so a service of the wrong type fails only where the caller uses
		// the result.
		return (T) getService(serviceInterface);
	}

}
