// Stand-in for the work item component's OSLC resource of a link attribute: the other ends of the item's links of one link type.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IConfigurationManagementProcessService;
import com.ibm.team.workitem.common.internal.oslc.mappings.LinkAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IRequestParameter;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.Links;

/**
 * Each value is an object with <code>rdf:resource</code>, the URI of the other end, and optionally
 * <code>dcterms:title</code>, the link's comment. At an end point of items the URI is an item
 * location of this repository. The configuration process service is not needed in memory.
 */
public abstract class LinkCollectionResource<P extends ItemResource<?>> implements IResource {

	private static final Property RESOURCE = new Property(RDFIdentifiers.NAMESPACE, "resource"); //$NON-NLS-1$
	private static final Property TITLE = new Property("http://purl.org/dc/terms/", "title"); //$NON-NLS-1$ //$NON-NLS-2$

	private final ResourceContext fContext;
	private final P fParent;
	private final LinkAttributeDescriptor fAttribute;

	protected LinkCollectionResource(ResourceContext context, P parent, LinkAttributeDescriptor attribute, IConfigurationManagementProcessService configProcessService) {
		fContext = context;
		fParent = parent;
		fAttribute = attribute;
	}

	public P getParent() {
		return fParent;
	}

	/** The end point at which the values sit. */
	public IEndPointDescriptor getEndPoint() {
		return fAttribute.getEndPoint();
	}

	/** The item that the location of this repository names, or null. */
	protected abstract IItemHandle resolveHandleFromLocation(Location location) throws TeamRepositoryException;

	/** The current values. */
	protected abstract Collection<IReference> getReferences() throws TeamRepositoryException, BadRequestException;

	protected abstract void modifyReferences(Collection<IReference> created, Collection<IReference> removed, boolean store)
			throws TeamRepositoryException, BadRequestException;

	/** The current values, for rendering. */
	public Collection<IReference> getCurrentReferences() throws TeamRepositoryException, BadRequestException {
		return getReferences();
	}

	/**
	 * Makes the values those of the list: the values not yet there are created, those the list
	 * leaves out removed; an equal reference with another comment counts as another value.
	 */
	public void update(List<RequestParameters> values, boolean store) throws TeamRepositoryException, BadRequestException {
		List<IReference> created = new ArrayList<IReference>();
		List<IReference> removed = new ArrayList<IReference>(getReferences());
		for (RequestParameters value : values) {
			IReference wanted = reference(value);
			IReference existing = null;
			for (IReference reference : removed) {
				if (reference.sameDetailsExcludingCommentAs(wanted) && ResourceUtils.safeEquals(reference.getComment(), wanted.getComment())) {
					existing = reference;
					break;
				}
			}
			if (existing == null) {
				created.add(wanted);
			} else {
				removed.remove(existing);
			}
		}
		modifyReferences(created, removed, store);
	}

	private IReference reference(RequestParameters value) throws TeamRepositoryException, BadRequestException {
		String uri = first(value, RESOURCE);
		if (uri == null) {
			throw new BadRequestException("A link value needs rdf:resource"); //$NON-NLS-1$
		}
		try {
			URI target = new URI(uri);
			if (getEndPoint().getReferencedItemType() == null) {
				return Links.reference(target, first(value, TITLE));
			}
			IItemHandle item = resolveHandleFromLocation(Location.location(target));
			if (item == null) {
				throw new BadRequestException("No item at " + uri); //$NON-NLS-1$
			}
			return Links.reference(item, first(value, TITLE));
		} catch (URISyntaxException | IllegalArgumentException e) {
			throw new BadRequestException(e.getMessage(), e);
		}
	}

	private static String first(RequestParameters parameters, Property property) {
		List<IRequestParameter> values = parameters.getParameters(property);
		return values.isEmpty() ? null : values.get(0).getValue();
	}

	public ResourceContext getContext() {
		return fContext;
	}

	public String getType() {
		return fAttribute.getAttributeType();
	}
}
