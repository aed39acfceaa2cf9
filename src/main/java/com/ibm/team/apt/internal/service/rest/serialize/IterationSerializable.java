/*
 * Serializes an iteration into an iteration DTO. The DTO holds its start and end dates as
 * timestamps, its archived and deliverable flags, its current and backlog status from the process
 * item resolver, a reference to its timeline and references to its direct children. Backlog
 * iterations get a dedicated icon from the shared UI bundle, and all other iterations keep the
 * default icon.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.IterationItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.tools.ProcessItemResolver;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.ResourceLocation;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class IterationSerializable extends AbstractItemUIItemSerializable<IIterationHandle, IterationItemDTO> {

    public IterationSerializable(IIterationHandle target) {
        super(target);
    }

    @Override
    public IterationItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        IterationItemDTO result = super.serialize(cx);

        ProcessItemResolver processItemResolver = cx.getProcessItemResolver();
        IIteration iteration = (IIteration) cx.fetchItem(fTarget);
        result.setStartDate(Dates.toTimestamp(iteration.getStartDate()));
        result.setEndDate(Dates.toTimestamp(iteration.getEndDate()));
        result.setArchived(iteration.isArchived());
        result.setHasDeliverable(iteration.hasDeliverable());
        // Current and backlog status are worked out by the resolver rather than read from the
        // iteration itself.
        result.setCurrent(processItemResolver.isCurrentIteration(iteration));
        result.setBacklog(processItemResolver.isBacklogIteration(iteration));
        result.setTimeline(cx.getSerializer().item(iteration.getDevelopmentLine(), 2));
        // Only direct children are listed, as references; grandchildren are not walked.
        for (IIterationHandle item : iteration.getChildren()) {
            result.getChildren().add(cx.getSerializer().item(item, 2));
        }
        return result;
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        ProcessItemResolver processItemResolver = cx.getProcessItemResolver();
        // The backlog check needs the full iteration, so the target is fetched through the context
        // here as well.
        if (!processItemResolver.isBacklogIteration((IIteration) cx.fetchItem(fTarget))) {
            return super.getIconURL(cx);
        }
        Bundle bundle = Platform.getBundle("com.ibm.team.apt.shared.ui"); //$NON-NLS-1$
        URL localUrl = FileLocator.find(bundle, new Path("icons/obj16/backlog_iteration_obj.gif"), null); //$NON-NLS-1$
        try {
            // The bundle-local icon is mapped to a URL under the repository URL; on either
            // conversion failure the error is logged and null is returned.
            return ResourceLocation.getRemoteResourceURL(localUrl.toURI(), cx.getRepositoryUrl());
        } catch (MalformedURLException e) {
            APTServicePlugin.getDefault().log(e.getMessage(), e);
        } catch (URISyntaxException e) {
            APTServicePlugin.getDefault().log(e.getMessage(), e);
        }

        return null;
    }

    @Override
    protected IterationItemDTO createDTO() {
        return RestFactory.eINSTANCE.createIterationItemDTO();
    }
}
