/*
 * Supplies the compact rendering for plans by reusing the generic compact rendering and only
 * fixing the preview sizes. The nested Handler creates one instance per request, passing the
 * public repository URL and the server label provider from the foundation server service.
 */
package com.ibm.team.apt.internal.service.calm.representations;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.foundation.service.IFoundationServerService;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.internal.oslc.IRepresentationHandler;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceRepresentation;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.representations.CompactRenderingRepresentation;

/**
 * The compact-rendering for plans.
 */
public class PlanCompactRenderingRepresentation
        extends CompactRenderingRepresentation {

    public static final class Handler
            extends AbstractService
            implements IRepresentationHandler {
        public IResourceRepresentation createResourceRepresentation(
                IResource resource,
                IResourceRequest request,
                ContentType contentType) {
            // The label provider is looked up again on every call rather than kept in a field.
            IServerLabelProvider serverLabelProvider = ((IFoundationServerService)getService(IFoundationServerService.class)).getServerLabelProvider();
            return new PlanCompactRenderingRepresentation(resource, request, getPublicRepositoryURL(),
                    serverLabelProvider);
        }

    }

    public PlanCompactRenderingRepresentation(IResource resource,
            IResourceRequest request,
            String baseURL,
            IServerLabelProvider labelProvider) {
        super(resource, request, baseURL, labelProvider);
    }

    /**
     * The small preview is 350 wide by 100 high; the large preview keeps the same 350 width and
     * doubles the height to 200.
     */
    @Override
    protected int getPreferredWidthForSmallPreview() {
        return 350;
    }

    @Override
    protected int getPreferredHeightForSmallPreview() {
        return 100;
    }

    @Override
    protected int getPreferredWidthForLargePreview() {
        return 350;
    }

    @Override
    protected int getPreferredHeightForLargePreview() {
        return 200;
    }

    /**
     * The initial height of 125 lies between the small and large preview heights of 100 and 200.
     */
    @Override
    protected int getInitialHeightForPreview() {
        return 125;
    }
}
