/*
 * Produces text and image labels for WorkItemAttributeLabelDelegate elements by handing each
 * delegate's attribute value to a label provider that the delegate builds. getText and getImageUrl
 * each cast the element, obtain a new provider through getLabelProvider with the work item and
 * auditable services looked up here, and pass it the delegate's value.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.foundation.service.AbstractServerLabelProvider;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import java.net.URL;

/**
 * Label provider that knows how to label a {@link WorkItemAttributeLabelDelegate}.
 */
public class DelegatingWorkItemAttributeServerLabelProvider extends AbstractServerLabelProvider {

    public String getText(ServerLabelProviderContext context, Object element) throws TeamRepositoryException {
        // The cast throws ClassCastException for any element that is not a
        // WorkItemAttributeLabelDelegate.
        WorkItemAttributeLabelDelegate delegate = (WorkItemAttributeLabelDelegate) element;
        IServerLabelProvider labelProvider = getLabelProvider(delegate);
        return labelProvider.getText(delegate.getValue());
    }

    public URL getImageUrl(Object element) throws TeamRepositoryException {
        WorkItemAttributeLabelDelegate delegate = (WorkItemAttributeLabelDelegate) element;
        IServerLabelProvider labelProvider = getLabelProvider(delegate);
        return labelProvider.getImageUrl(delegate.getValue());
    }

    /**
     * The services are looked up and a provider is built on every call, so getText and getImageUrl
     * never share a provider instance.
     */
    private IServerLabelProvider getLabelProvider(WorkItemAttributeLabelDelegate delegate) throws TeamRepositoryException {
        return delegate.getLabelProvider((IWorkItemServer) getService(IWorkItemServer.class), (IAuditableServer) getService(IAuditableServer.class));
    }

}
