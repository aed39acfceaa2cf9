/*
 * Serves an iteration plan record as an OSLC resource, using services looked up once from the
 * supplied service context. Reads resolve custom attributes (team area, project area, progress and
 * link collections) and child resources such as the service provider and the access context.
 * Updates apply only link attributes: each goes through a PlanLinkCollectionResource that stages
 * changes on this resource's single PlanReferences, and then one save and one touch of the plan
 * follow. touchResource saves a working copy of the record so its modification state, and with it
 * the ETag from getETag, changes. The owner area, the plan references and the working copy are
 * each cached on first use.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.service.tools.PermissonContext;
import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ETagUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.workitem.common.IConfigurationManagementProcessService;
import com.ibm.team.workitem.common.internal.oslc.mappings.AttributeRegistry;
import com.ibm.team.workitem.common.internal.oslc.mappings.EMFAttributeDescriptor;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.common.internal.oslc.mappings.LinkAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.ICompositeResource;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.IRequestParameter;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.Profile;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;
import com.ibm.team.workitem.service.internal.oslc.resources.ItemResource;
import com.ibm.team.workitem.service.internal.oslc.resources.ServiceProviderResource;
import com.ibm.team.workitem.service.internal.oslc.resources.URIResource;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * REST resource for create, read, and update operations on Iteration Plan
 */
public class PlanResource extends ItemResource<IIterationPlanRecord> {

    private final Locale fLocale;
    private final ILinkServiceLibrary fLinkServiceLibrary;
    private final ILocationService fLocationService;
    private final IJPIMappingService fJPIMappingService;
    private final IConfigurationManagementProcessService fConfigProcessService;
    private final IIterationPlanService fIterationPlanService;
    private final IProcessServerService fProcessServerService;
    /**
     * Owner process area, fetched on the first getOwner call with its projectArea property loaded.
     * It is null until then.
     */
    private IProcessArea fProcessArea;
    /**
     * Shared by every link collection this resource creates, so their staged changes are saved
     * together.
     */
    private PlanReferences fPlanReferences;
    /**
     * Working copy created once and reused by every later touchResource call on this resource.
     */
    private IIterationPlanRecord fWorkingCopy;
    
    public static final String PLAN = "plan"; //$NON-NLS-1$
    private static final String SERVICE_PROVIDER = "serviceProvider"; //$NON-NLS-1$

    public PlanResource(ResourceContext context, IIterationPlanRecord item, AbstractService serviceContext, Locale locale) {
    	super(context, item, IIterationPlanRecord.ITEM_TYPE, PLAN, serviceContext.getService(IRepositoryItemService.class));
        // The link service library is obtained from ILinkService rather than looked up directly in
        // the service context.
        fLinkServiceLibrary = serviceContext.getService(ILinkService.class).getServiceLibrary(ILinkServiceLibrary.class);
        fLocationService = serviceContext.getService(ILocationService.class);
        fJPIMappingService = serviceContext.getService(IJPIMappingService.class);
        fConfigProcessService = serviceContext.getService(IConfigurationManagementProcessService.class);
        fIterationPlanService = serviceContext.getService(IIterationPlanService.class);
        fProcessServerService = serviceContext.getService(IProcessServerService.class);
        fLocale = locale;
        fProcessArea = null;
    }

    public String getTitle() throws TeamRepositoryException, BadRequestException {
        return findItem().getName();
    }

	public Location getLocation() throws TeamRepositoryException, BadRequestException {
        // The location is built from the item handle alone, with no second location argument.
        return Location.itemLocation(getItemHandle(), null);
    }

    protected Locale getLocale() {
        return fLocale;
    }

    public PlanReferences getPlanReferences() throws TeamRepositoryException, BadRequestException {
        if (fPlanReferences == null) {
            // Built from the fetched record, cast to the handle type. Its cached links and pending
            // changes then live as long as this resource.
            fPlanReferences = new PlanReferences((IIterationPlanRecordHandle) findItem(), fLinkServiceLibrary);
        }
        return fPlanReferences;
    }

    private IIterationPlanRecord getWorkingCopy() throws TeamRepositoryException, BadRequestException {
    	if (fWorkingCopy == null) {
    		fWorkingCopy = (IIterationPlanRecord) findItem().getWorkingCopy();
    	}
    	return fWorkingCopy;
    }

    @Override
    public ICompositeResource update(RequestParameters parameters, boolean store) throws TeamRepositoryException, BadRequestException {
    	boolean hasModifications = false;
        List<IAttributeResource> attributes = getAttributesToUpdate(parameters);
        for (IAttributeResource attributeResource : attributes) {
            IAttributeDescriptor attributeDescriptor = attributeResource.getDescriptor();
            if (attributeDescriptor instanceof LinkAttributeDescriptor) {
                LinkAttributeDescriptor linkAttributeDescriptor = (LinkAttributeDescriptor) attributeDescriptor;
                PlanLinkCollectionResource links = new PlanLinkCollectionResource(getContext()
                        .createChildContext(linkAttributeDescriptor.getReferenceName()), this,
                        linkAttributeDescriptor, fConfigProcessService);
				// Each request parameter under the attribute's property for the request's OSLC
				// version has child parameters describing one link, and these are collected for
				// the collection's update.
				final List<IRequestParameter> linkParameters = parameters.getParameters(linkAttributeDescriptor
                        .getProperty(parameters.getOSLCVersion()));
				final List<RequestParameters> parametersList = new ArrayList<RequestParameters>(linkParameters.size());
				for (IRequestParameter param : linkParameters) {
					parametersList.add(param.getChildParameters());
				}
				links.update(parametersList, false);
                hasModifications = true;
            }
        }

        if (hasModifications) {
            getPlanReferences().save();
            touchResource();
        }

        return this;
    }
    
    /**
     * teamArea yields a resource only when the owner is a team area, and null for a project area
     * owner. projectArea always uses the owner's project area. Progress is chosen by attribute
     * type rather than identifier. Each link attribute gets a new collection bound to this
     * resource. Every other case returns null.
     */
    protected Object getCustomValue(IAttributeDescriptor attribute) throws TeamRepositoryException, BadRequestException {
    	if (attribute instanceof EMFAttributeDescriptor) {
    		if ("teamArea".equals(attribute.getPublicIdentifier())) { //$NON-NLS-1$
    			IProcessArea processArea = getOwner();
    			if (processArea.getItemType().equals(ITeamArea.ITEM_TYPE)) {
    				return ResourceHandlerRegistry.getInstance().getResource("teamArea", processArea); //$NON-NLS-1$
    			}
    			return null;
    		} else if ("projectArea".equals(attribute.getPublicIdentifier())) { //$NON-NLS-1$
    			IProcessArea processArea = getOwner();
    			return ResourceHandlerRegistry.getInstance().getResource("projectArea", processArea.getProjectArea()); //$NON-NLS-1$
    		} else if (attribute.getAttributeType().equals("progress")) { //$NON-NLS-1$
    			return ResourceHandlerRegistry.getInstance().getResource("progress", getItemHandle()); //$NON-NLS-1$
    		}
    	} else if (attribute instanceof LinkAttributeDescriptor) {
    		return new PlanLinkCollectionResource(getContext().createChildContext(attribute.getReferenceName()), this,
    				(LinkAttributeDescriptor) attribute, fConfigProcessService);
    	}
    	return null;
    }
    
	private IProcessArea getOwner() throws TeamRepositoryException, BadRequestException {
		if (fProcessArea == null) {
			// The owner is fetched with its projectArea property so later getProjectArea calls
			// have it available.
			IProcessAreaHandle owner = findItem().getOwner();
			fProcessArea = (IProcessArea) getItemService().fetchItem(owner, new String[] { "projectArea" }); //$NON-NLS-1$
		}
		return fProcessArea;
	}
	
	public ILocationService getLocationService() {
		return fLocationService;
	}
	
	public ILinkServiceLibrary getLinkServiceLibrary() {
		return fLinkServiceLibrary;
	}
	
	/**
	 * Properties for which getAttribute finds no attribute resource are dropped silently.
	 */
	private List<IAttributeResource> getAttributesToUpdate(RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
        List<IAttributeResource> attributes = new ArrayList<IAttributeResource>();
        Collection<Property> properties = getProperties(parameters);
        Version version = parameters.getOSLCVersion();
        for (Property property : properties) {
            IAttributeResource attributeResource = getAttribute(property, version);
            if (attributeResource != null) {
                attributes.add(attributeResource);
            }
        }
        return attributes;
    }

    @Override
    public IResource getChildResource(IAttributeResource attributeResource, RequestParameters parameters)
            throws TeamRepositoryException, BadRequestException {
        IAttributeDescriptor attribute = attributeResource.getDescriptor();
        Property property = attribute.getProperty(parameters.getOSLCVersion());

        // The service provider attribute is matched by internal identifier and resolved to the
        // provider of the owner's project area.
        if (SERVICE_PROVIDER.equals(attribute.getInternalIdentifier())) {
            IProjectAreaHandle projectArea = getOwner().getProjectArea();
            return getServiceProviderResource(projectArea, RequestParameters.EMPTY);
        }

        // The access context resolves to the URI the process server service reports for the
        // project area, keyed by its UUID string.
        if (OSLCCoreIdentifiers.PROPERTY_ACCESS_CONTEXT.equals(property)) {
        	final URI	accUri = URI.create(fProcessServerService.getAccUriForProject(getOwner().getProjectArea().getItemId().getUuidValue()));
            return new URIResource(accUri);
        }

        return super.getChildResource(attributeResource, parameters);
    }

    /**
     * The path is built from the project area, and the lookup always uses empty request
     * parameters.
     */
    public IResource getServiceProviderResource(IProjectAreaHandle projectArea, RequestParameters parameters) {
        IPath path = ServiceProviderResource.createPath(projectArea);
        return ResourceHandlerRegistry.getInstance().getResource(path, RequestParameters.EMPTY);
    }
    
    private Collection<Property> getProperties(RequestParameters parameters) throws BadRequestException {
        try {
            CustomNamespaceContext namespaceContext = AttributeRegistry.getInstance().getNamespaceContext(getType(),
                    parameters.getOSLCVersion());
            Profile profile = ResourceUtils.getProfile(parameters, namespaceContext);
            // Without a profile, the requested properties are used, collected in a set to drop
            // duplicates. Under PUT semantics the link properties for the OSLC version are added
            // too, so a PUT covers link attributes even when the request does not list them.
            if (profile.isEmpty()) {
                HashSet<Property> properties = new HashSet<Property>();
                properties.addAll(parameters.getProperties());
                if (parameters.usePutSemantics()) {
                    properties.addAll(getLinkProperties(parameters.getOSLCVersion()));
                }
				return properties;
            }
            return profile.getProperties();
        } catch (Profile.ProfileParseException e) {
            // A profile that cannot be parsed becomes a bad request carrying the parser's message.
            throw new BadRequestException(e.getLocalizedMessage(), e);
        }
    }
    
    /**
     * Saves a working copy in order to force the notification mechanism to fire and update the ETag value.
     * 
     * @throws BadRequestException
     * @throws TeamRepositoryException
     */
    public void touchResource() throws  BadRequestException, TeamRepositoryException {
    	// The working copy is wrapped with the owner's permission context before saving. The saved
    	// copy is then announced through a modification change event and handed to updateItem, so
    	// this resource works with the newly saved state.
    	IIterationPlanRecord item = (IIterationPlanRecord) getWorkingCopy();
    	item = (IIterationPlanRecord) PermissonContext.fromOwner(item, getOwner());
    	item = (IIterationPlanRecord) getItemService().saveItem(item);
    	fIterationPlanService.createModificationChangeEvent(item);
    	updateItem(item);
    }
    
    public String getETag() throws TeamRepositoryException, BadRequestException {
    	// Computed from the current record through the mapping service, so it changes after
    	// touchResource saves the plan.
    	return ETagUtil.eTagFor(findItem(), fJPIMappingService);
    }

}
