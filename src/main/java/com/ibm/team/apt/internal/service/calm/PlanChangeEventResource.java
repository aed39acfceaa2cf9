/*
 * Presents a repository change event as a TRS change-event resource for plans. getChildResource
 * first checks the event with isValidChangeEvent. It then answers three properties: the changed
 * plan, the order, and the RDF type. The changed plan may instead be a URI built from a stored
 * relative location when the plan was deleted. The order is the event's time, and the type labels
 * the event as modification, creation or deletion. findPlan looks up the plan resource once and
 * caches the result, including null. Every other property gives null.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.oslc.JazzIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.ICompositeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;
import com.ibm.team.workitem.service.internal.oslc.resources.AbstractTRSResource;
import com.ibm.team.workitem.service.internal.oslc.resources.ILicenseProtectedResource;
import com.ibm.team.workitem.service.internal.oslc.resources.URIResource;
import com.ibm.team.workitem.service.internal.oslc.trs.resources.ChangeEventResourceHandler;

import java.net.URI;

public class PlanChangeEventResource extends AbstractTRSResource implements ICompositeResource, ILicenseProtectedResource {
	/**
	 * Base repository URL of the request, used to make a deleted plan's relative location
	 * absolute.
	 */
	private String fRequestRepositoryURL;
	private final IRepositoryItemService fRepositoryItemService;
	private final IChangeEvent fChangeEvent;
	private IResource fPlan = null;
	/**
	 * Tells "not yet looked up" apart from "looked up, no plan", so a missing plan is not queried
	 * again.
	 */
	private boolean fPlanFetched = false;

	public PlanChangeEventResource(IChangeEvent changeEvent, String requestRepositoryURL, IRepositoryItemService repositoryItemService, IQueryService queryService, ILicenseService licenseService) {

		super(ChangeEventResourceHandler.createContext(changeEvent), "changeEvent", licenseService); //$NON-NLS-1$
		fChangeEvent = changeEvent;
		fRequestRepositoryURL = requestRepositoryURL;
		fRepositoryItemService = repositoryItemService;
	}

	public IResource findPlan() throws TeamRepositoryException, BadRequestException {
		if (!fPlanFetched) {
			// The plan resource is requested only when the event has an item handle and that item
			// still exists; otherwise fPlan stays null.
			if (fChangeEvent.getItem() != null && fRepositoryItemService.itemExists(fChangeEvent.getItem())) {
				fPlan = ResourceHandlerRegistry.getInstance().getResource("plan", fChangeEvent.getItem()); //$NON-NLS-1$
			}
			fPlanFetched = true;
		}
		return fPlan;
	}

	@Override
	public IResource getChildResource(IAttributeResource attribute, RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
		// An invalid event is rejected with the event's item id before any property is answered.
		if (!isValidChangeEvent(fChangeEvent, fRepositoryItemService)) {
			throw new BadRequestException(NLS.bind(com.ibm.team.workitem.service.internal.oslc.resources.Messages.getClientString("TRSChangeEventResource.INVALID_CHANGE_EVENT"), fChangeEvent.getItemId())); //$NON-NLS-1$
		}

		// The property depends on the requested OSLC version; without one, the method falls
		// through to null.
		Property property = attribute.getDescriptor().getProperty(parameters.getOSLCVersion());
		if (property != null) {
			if (JazzIdentifiers.CHANGE_EVENT_PROPERTY_CHANGED.equals(property)) {
				IResource planResource = findPlan();
				if(planResource != null) {
					return planResource;
				}else {					
					// When no plan exists, the event's stored relative location of the deleted
					// plan is used; if it is missing, no changed resource is given.
					String deletedPlanLoc = (String) fChangeEvent.getStringExtension("deleted_plan_rel_named_loc"); //$NON-NLS-1$
					if (deletedPlanLoc == null) {
						return null;
					}
					URI relativeLoc = URI.create(deletedPlanLoc);
					URI absoluteLoc = ResourceUtils.createServiceAliasReference(fRequestRepositoryURL, "resource", relativeLoc); //$NON-NLS-1$
					return new URIResource(absoluteLoc);
				}
			} else if (JazzIdentifiers.CHANGE_EVENT_PROPERTY_ORDER.equals(property)) {
				return getResource(attribute, getOrder());
			} else if (RDFIdentifiers.TYPE.equals(property)) {
				// Classification order: a non-empty predecessor state means modification.
				// Otherwise, an existing plan or a non-empty deleted_plan_creation_event means
				// creation, and anything else means deletion.
				String predecessorState = (String) fChangeEvent.getStringExtension("predecessor_state_id"); //$NON-NLS-1$
				if (predecessorState != null && !predecessorState.isEmpty()) {
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Modification")); //$NON-NLS-1$
				} else {					
					if(findPlan() != null) {
						return new URIResource(URI.create("http://galbenia.net/ns/trs#Creation")); //$NON-NLS-1$
					}
					else if(((String) fChangeEvent.getStringExtension("deleted_plan_creation_event")) != null //$NON-NLS-1$
							&& !((String) fChangeEvent.getStringExtension("deleted_plan_creation_event")).isEmpty()) { //$NON-NLS-1$
						return new URIResource(URI.create("http://galbenia.net/ns/trs#Creation")); //$NON-NLS-1$
					}
					return new URIResource(URI.create("http://galbenia.net/ns/trs#Deletion")); //$NON-NLS-1$
				}
			}
		}
		return null;
	}

	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return null;
	}

	public Long getOrder() throws TeamRepositoryException, BadRequestException {
		// The event time's millisecond value, boxed into a Long.
		return fChangeEvent.getTime().getTime();
	}

	public IChangeEvent getChangeEvent() {
		return fChangeEvent;
	}

	/**
	 * Validates whether the given change event represents a valid APT Change
	 * Event for the purposes of the APT TRS feed
	 * 
	 * @param changeEvent The change event to be validated
	 * @param repositoryItemService A repository item service for checking the
	 *            existence of items
	 * @return Returns {@code true} if the change event represents a valid APT
	 *         Change Event, {@code false} otherwise
	 * @throws TeamRepositoryException
	 */
	
	public static boolean isValidChangeEvent(IChangeEvent changeEvent, IRepositoryItemService repositoryItemService) throws TeamRepositoryException {
		// The rules depend on the category, and any category not handled below is invalid.
		IItemHandle changedItem = changeEvent.getItem();
		String category = changeEvent.getCategory();

		// Category should not be null or empty
		if (category == null || category.isEmpty()) {
			return false;
		}
		
		else if ("com.ibm.team.apt.feed.planModify".equals(category)) { //$NON-NLS-1$
			// planModify events must concern a plan record. If the item exists, the event must
			// lack a deleted location; if it is gone, the event must have one. For example, an
			// existing item with no extension gives true, and an existing item with the extension
			// gives false.
			if (changedItem != null && changedItem.getItemType().equals(IIterationPlanRecord.ITEM_TYPE)) {
				boolean itemExists = repositoryItemService.itemExists(changedItem);
				boolean isDeleteChangeEvent = checkForStringExtension(changeEvent, "deleted_plan_rel_named_loc"); //$NON-NLS-1$
				return (itemExists ? !isDeleteChangeEvent : isDeleteChangeEvent);
			}
			return false;
		} 
		else if ("com.ibm.team.apt.feed.planDelete".equals(category)) { //$NON-NLS-1$
			// planDelete events must carry no item handle and a non-empty deleted location.
			if(changedItem != null) {
				return false;
			}
			else {
				if (!checkForStringExtension(changeEvent, "deleted_plan_rel_named_loc")) { //$NON-NLS-1$
					return false;
				}
				else {
					return true;
				}
			}
		} else if ("com.ibm.team.workitem.trs.changes.lastRead.sentinel".equals(category)) { //$NON-NLS-1$
			// Sentinel events are valid when they have no item or when their item exists; an item
			// that no longer exists falls through to false.
			if(changedItem != null) {
			    if (repositoryItemService.itemExists(changedItem)) {
			         return true;
			    }			    
			}
			else {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * True only for an extension that is present and non-empty.
	 */
	private static boolean checkForStringExtension(IChangeEvent changeEvent, String key) {
		String stringExtension = changeEvent.getStringExtension(key);
		if (stringExtension == null || stringExtension.isEmpty()) {
			return false;
		}
		else {return true;}
	}
	

}
