// Stand-in for the work item presentation renderer: the services its extension parts may use.
package com.ibm.team.workitem.service.internal.preview.presentations;

public interface IPresentationMarkupExtensionServiceProvider {

	<T> T getExtensionService(Class<T> serviceInterface);
}
