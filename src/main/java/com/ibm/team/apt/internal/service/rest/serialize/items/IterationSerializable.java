/*
 * Builds the web UI DTO for an iteration by fetching the iteration through the serialization
 * context with PROFILE and copying its dates, archived and deliverable flags, and current and
 * backlog status onto the DTO from the base serialize. The development line and each child
 * iteration are nested as serialized items through the context's serializer. getIconURL fetches
 * the iteration again and swaps in a bundled backlog icon only for backlog iterations.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.dto.IterationItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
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

	/**
	 * Properties the fetch must load; serialize and getIconURL both fetch with it, so any newly
	 * read attribute must be added here too.
	 */
	public static final String[] PROFILE = getProcessPropertiesFromIds(IIteration.class,
		"id", "startDate", "endDate", "archived",
		"hasDeliverable", "children", "developmentLine");
	
	public IterationSerializable(IIterationHandle target) {
		super(target);
	}
	
	@Override
	public IterationItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		IterationItemDTO result = super.serialize(cx);
		ProcessItemResolver processItemResolver = cx.getProcessItemResolver();
		// The handle only identifies the iteration, so the full item is fetched before any
		// attribute is read.
		IIteration iteration = (IIteration) cx.fetchItem(fTarget, PROFILE);
		result.setStartDate(Dates.toTimestamp(iteration.getStartDate()));
		result.setEndDate(Dates.toTimestamp(iteration.getEndDate()));
		result.setArchived(iteration.isArchived());
		result.setHasDeliverable(iteration.hasDeliverable());
		// The current and backlog flags come from the context's ProcessItemResolver, not from the
		// iteration itself.
		result.setCurrent(processItemResolver.isCurrentIteration(iteration));
		result.setBacklog(processItemResolver.isBacklogIteration(iteration));
		result.setTimeline(cx.getSerializer().item(iteration.getDevelopmentLine(),1));
		
		// Children are appended in the order the iteration returns them, one nested item per child
		// handle.
		for (IIterationHandle child : iteration.getChildren()) {
			result.getChildren().add(cx.getSerializer().item(child, 1));
		}
		
		return result;
	}


	@Override
	public String[] getProperties() {
		return PROFILE;
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		ProcessItemResolver processItemResolver = cx.getProcessItemResolver();
		// Non-backlog iterations keep the base icon; only backlog iterations fall through to the
		// bundled image.
		if (!processItemResolver.isBacklogIteration((IIteration) cx.fetchItem(fTarget, PROFILE))) {
			return super.getIconURL(cx);
		}
		Bundle bundle = Platform.getBundle("com.ibm.team.apt.shared.ui");
    	URL localUrl = FileLocator.find(bundle, new Path("icons/obj16/backlog_iteration_obj.gif"), null);
    	try {
			// The bundle-local resource URL is converted to a URI and mapped to a URL under the
			// repository URL, so a web client can load it.
			return ResourceLocation.getRemoteResourceURL(localUrl.toURI(), cx.getRepositoryUrl());
		} catch (MalformedURLException e) {
			APTServicePlugin.getDefault().log(e.getMessage(), e);
		} catch (URISyntaxException e) {
			APTServicePlugin.getDefault().log(e.getMessage(), e);
		}
		// Reached only after a malformed URL or URI syntax failure has been logged, so the DTO
		// gets no icon instead of an error.
		return null;
	}

	@Override
	protected IterationItemDTO createDTO() {
		return RestFactory.eINSTANCE.createIterationItemDTO();
	}
}
