// Stand-in for the work item component's OSLC service provider of a project area: the service descriptions of the declared providers.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

import standin.Oslc;
import standin.Server;

/**
 * At oslc/contexts/{id}/services, the id of the project area. Providers are declared in
 * plugin.xml:
 * <pre>
 * &lt;extension point="com.ibm.team.workitem.service.oslcServiceDescriptionProviders"&gt;
 *   &lt;serviceDescriptionProvider identifier="..." version="..." class="..."/&gt;
 * &lt;/extension&gt;
 * </pre>
 */
public class ServiceProviderResource implements IResource {

	public static final String PATH = "oslc/contexts/{id}/services"; //$NON-NLS-1$
	public static final String PROVIDERS_POINT = "com.ibm.team.workitem.service.oslcServiceDescriptionProviders"; //$NON-NLS-1$

	private final ResourceContext fContext;
	private final IRepositoryItemService fItemService;

	public ServiceProviderResource(ResourceContext context, IRepositoryItemService itemService) {
		fContext = context;
		fItemService = itemService;
	}

	public static IPath createPath(IProjectAreaHandle projectArea) {
		return new VariablePath(PATH).bind(Collections.singletonMap("id", projectArea.getItemId().getUuidValue())); //$NON-NLS-1$
	}

	public IProjectArea getProjectArea() throws TeamRepositoryException, BadRequestException {
		try {
			UUID id = UUID.valueOf(fContext.getVariable("id")); //$NON-NLS-1$
			return (IProjectArea) fItemService.fetchItem(IProjectArea.ITEM_TYPE.createItemHandle(id, null), IRepositoryItemService.COMPLETE);
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(e.getMessage(), e);
		}
	}

	/** The description of each declared provider for the project area. */
	public List<IItemServiceDescription> getServiceDescriptions() throws TeamRepositoryException, BadRequestException {
		IProjectArea projectArea = getProjectArea();
		List<IItemServiceDescription> descriptions = new ArrayList<IItemServiceDescription>();
		for (Element element : Server.current().getExtensions(PROVIDERS_POINT)) {
			IItemServiceDescriptionProvider provider = Oslc.instance(element, IItemServiceDescriptionProvider.class);
			descriptions.add(provider.getServiceDescription(projectArea, element.getAttribute("identifier"), element.getAttribute("version"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return descriptions;
	}

	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return getProjectArea().getName();
	}

	public ResourceContext getContext() {
		return fContext;
	}

	public String getType() {
		return "serviceProvider"; //$NON-NLS-1$
	}
}
