// Stand-in for the work item component's server: types, attributes, enumerations, workflows and OSLC settings from the process specification, categories, releases, and the advised work item save.
package standin;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorDeclaration;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.IConfigurationManagementProcessService;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.IWorkItemConfiguration;
import com.ibm.team.workitem.common.internal.model.Enumeration;
import com.ibm.team.workitem.common.internal.model.WorkItemType;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.internal.workflow.CombinedWorkflowInfos;
import com.ibm.team.workitem.common.internal.workflow.WorkflowInfo;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IStateTransition;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IQueryServer;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.ple.IDeliverableResolver;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The process specification declares, each in its section, <code>&lt;type id name category
 * workflow icon dimmed-icon/&gt;</code>, <code>&lt;attribute id name type built-in
 * null-value/&gt;</code>, enumerations (see {@link Enumeration}), workflows (see
 * {@link WorkflowInfo}) and <code>&lt;oslc&gt;&lt;type-binding oslcType workItemType/&gt;
 * &lt;link-type-mapping linkType/&gt;&lt;/oslc&gt;</code>. A project area's attributes become
 * attribute items the first time they are asked for. Custom attribute values are properties of
 * the work item named by the attribute id, as built-in ones.
 */
public final class WorkItemServer implements IWorkItemServer, IAuditableServer, IWorkItemConfiguration, IQueryServer, IConfigurationManagementProcessService {

	private static final String SAVE_OPERATION = "com.ibm.team.workitem.operation.workItemSave"; //$NON-NLS-1$

	private final Repository fRepository;
	private final ProcessServer fProcess;
	/** The workflows last found for a project area, with the project area's state then. */
	private final Map<UUID, Object[]> fWorkflows = new HashMap<UUID, Object[]>();
	private final Map<UUID, IEnumeration<? extends ILiteral>> fEnumerations = new HashMap<UUID, IEnumeration<? extends ILiteral>>();

	WorkItemServer(Repository repository, ProcessServer process) {
		fRepository = repository;
		fProcess = process;
	}

	/** The work item server of the running stand-in server. */
	private static WorkItemServer current() {
		return (WorkItemServer) Server.current().getService(IWorkItemServer.class);
	}

	/** This server under its other interfaces, and the repository's content service. */
	public Object getPeer(Class<?> type) {
		return type.isInstance(this) ? this : type.isInstance(fRepository) ? fRepository : null;
	}

	public IAuditableCommon getAuditableCommon() {
		return this;
	}

	public IAuditableServer getAuditableServer() {
		return this;
	}

	public IWorkItemConfiguration getWorkItemConfiguration() {
		return this;
	}

	public String getPublicRepositoryURI() {
		return Server.current().getURL();
	}

	// --- items

	@SuppressWarnings("unchecked")
	public <T extends IAuditable> T resolveAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		// The profile and the monitor are ignored, so the whole stored item comes back, where the
		// public service fetches only the properties the profile names.
		return (T) fRepository.fetchItem(handle, null);
	}

	@SuppressWarnings("unchecked")
	public <T extends IAuditable> List<T> resolveAuditablesPermissionAware(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		List<T> result = new ArrayList<T>();
		for (IAuditableHandle handle : handles) {
			// Only items that no longer exist are dropped; no read permission is checked, unlike
			// the public permission-aware call, which leaves out the items the user may not read.
			if (fRepository.itemExists(handle)) {
				result.add((T) fRepository.fetchItem(handle, null));
			}
		}
		return result;
	}

	public IAuditableHandle createAuditableHandle(IItemType itemType, UUID itemId, IProgressMonitor monitor) {
		return (IAuditableHandle) itemType.createItemHandle(itemId, null);
	}

	/** The item of an item or a handle (fetched), or null when there is none. */
	public static IItem resolve(Object element) throws TeamRepositoryException {
		if (element instanceof IItem || !(element instanceof IItemHandle)) {
			return (IItem) element;
		}
		try {
			return current().fRepository.fetchItem((IItemHandle) element, null);
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

	public IDevelopmentLine getDevelopmentLine(ITeamAreaHandle teamArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IDevelopmentLineHandle line = (IDevelopmentLineHandle) ItemType.of(fRepository.fetchItem(teamArea, null)).get("developmentLine"); //$NON-NLS-1$
		return line == null ? null : (IDevelopmentLine) fRepository.fetchItem(line, null);
	}

	public IDevelopmentLine findDefaultDevelopmentLine(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		return fProcess.getDevelopmentLine((IProcessArea) fRepository.fetchItem(projectArea, null));
	}

	public IAuditableCommonProcess getProcess(final IProcessAreaHandle processArea, IProgressMonitor monitor) {
		return new IAuditableCommonProcess() {
			public IProcessAreaHandle getProcessArea() {
				return processArea;
			}

			public List<IAdvisorDeclaration> findAdvisorDeclarations(IProcessAreaHandle area, String operationId, String advisorId, IProgressMonitor progress) throws TeamRepositoryException {
				return fProcess.findAdvisorDeclarations(area, operationId, advisorId);
			}
		};
	}

	// --- the process specification

	/** The elements of the name in the specification's elements named as the section. */
	private List<IProcessConfigurationElement> specification(IProjectAreaHandle projectArea, String section, String name) throws TeamRepositoryException {
		List<IProcessConfigurationElement> result = new ArrayList<IProcessConfigurationElement>();
		for (IProcessConfigurationElement parent : ProcessServer.findAll(fProcess.getSpecification(projectArea), section)) {
			for (IProcessConfigurationElement child : parent.getChildren()) {
				if (child.getName().equals(name)) {
					result.add(child);
				}
			}
		}
		return result;
	}

	/** The element of the section with the attribute's value, or null. */
	private IProcessConfigurationElement specification(IProjectAreaHandle projectArea, String section, String name, String attribute, String value) throws TeamRepositoryException {
		for (IProcessConfigurationElement element : specification(projectArea, section, name)) {
			if (value != null && value.equals(element.getAttribute(attribute))) {
				return element;
			}
		}
		return null;
	}

	// --- work item types

	public IWorkItemType findWorkItemType(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException {
		for (IWorkItemType type : findWorkItemTypes(projectArea, monitor)) {
			if (type.getIdentifier().equals(identifier)) {
				return type;
			}
		}
		return null;
	}

	/** The types, in the specification's order; each type has all custom attributes of the project area. */
	public List<IWorkItemType> findWorkItemTypes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IAttributeHandle> custom = attributeHandles(projectArea, false);
		List<IWorkItemType> types = new ArrayList<IWorkItemType>();
		for (IProcessConfigurationElement type : specification(projectArea, "work-item-types", "type")) { //$NON-NLS-1$ //$NON-NLS-2$
			types.add(new WorkItemType(projectArea, type.getAttribute("id"), type.getAttribute("name"), Collections.<String> emptyList(), type.getAttribute("category"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					custom, Enumeration.url(type.getAttribute("icon")), Enumeration.url(type.getAttribute("dimmed-icon")), types.size())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return types;
	}

	// --- attributes

	public IAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException {
		for (IAttribute attribute : attributes(projectArea)) {
			if (attribute.getIdentifier().equals(identifier)) {
				return attribute;
			}
		}
		return null;
	}

	public List<IAttributeHandle> findBuiltInAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		return attributeHandles(projectArea, true);
	}

	/** The handles of the project area's built-in attributes, or of its custom ones. */
	private List<IAttributeHandle> attributeHandles(IProjectAreaHandle projectArea, boolean builtIn) throws TeamRepositoryException {
		List<IAttributeHandle> result = new ArrayList<IAttributeHandle>();
		for (IAttribute attribute : attributes(projectArea)) {
			if (attribute.isBuiltIn() == builtIn) {
				result.add((IAttributeHandle) attribute.getItemHandle());
			}
		}
		return result;
	}

	/** The attributes of the project area, made from its specification the first time. */
	private synchronized List<IAttribute> attributes(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		List<IAttribute> result = new ArrayList<IAttribute>();
		for (IItem attribute : fRepository.items(IAttribute.ITEM_TYPE)) {
			if (((IAttribute) attribute).getProjectArea().sameItemId(projectArea)) {
				result.add((IAttribute) attribute);
			}
		}
		if (result.isEmpty()) {
			for (IProcessConfigurationElement element : specification(projectArea, "attributes", "attribute")) { //$NON-NLS-1$ //$NON-NLS-2$
				IAttribute attribute = newAttribute(projectArea, element.getAttribute("id"), element.getAttribute("type"), element.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				ItemType.of(attribute).set("builtIn", Boolean.valueOf(element.getAttribute("built-in"))); //$NON-NLS-1$ //$NON-NLS-2$
				ItemType.of(attribute).set("nullValue", element.getAttribute("null-value")); //$NON-NLS-1$ //$NON-NLS-2$
				result.add((IAttribute) fRepository.saveItem(attribute));
			}
		}
		return result;
	}

	private static IAttribute newAttribute(IProjectAreaHandle projectArea, String identifier, String attributeType, String displayName) {
		IAttribute attribute = (IAttribute) IAttribute.ITEM_TYPE.createItem();
		ItemType.Item properties = ItemType.of(attribute);
		properties.set(IAttribute.IDENTIFIER_PROPERTY, identifier);
		properties.set(IAttribute.DISPLAY_NAME_PROPERTY, displayName);
		properties.set(IAttribute.TYPE_PROPERTY, attributeType);
		properties.set(IAttribute.BUILT_IN_PROPERTY, Boolean.FALSE);
		properties.set(IAttribute.PROJECT_AREA_PROPERTY, projectArea);
		return attribute;
	}

	public IAttribute createNewAttribute(IProjectAreaHandle projectArea, String identifier, String attributeType, String displayName, IProgressMonitor monitor) throws TeamRepositoryException {
		attributes(projectArea);
		return newAttribute(projectArea, identifier, attributeType, displayName);
	}

	public IAttribute createAttribute(IProjectAreaHandle projectArea, String identifier, String attributeType, String displayName, IProgressMonitor monitor) throws TeamRepositoryException {
		return saveAttribute(createNewAttribute(projectArea, identifier, attributeType, displayName, monitor), monitor);
	}

	/** Saves the attribute; a new one whose id the project area has already is refused. */
	public synchronized IAttribute saveAttribute(IAttribute attribute, IProgressMonitor monitor) throws TeamRepositoryException {
		IAttribute existing = findAttribute(attribute.getProjectArea(), attribute.getIdentifier(), monitor);
		if (existing != null && !existing.sameItemId(attribute)) {
			throw new TeamRepositoryException("The project area has an attribute " + attribute.getIdentifier() + " already"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (IAttribute) fRepository.saveItem(attribute);
	}

	// --- enumerations

	public synchronized IEnumeration<? extends ILiteral> findCachedEnumeration(IAttributeHandle attribute) {
		return fEnumerations.get(attribute.getItemId());
	}

	public synchronized IEnumeration<? extends ILiteral> resolveEnumeration(IAttributeHandle attributeHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		IAttribute attribute = (IAttribute) fRepository.fetchItem(attributeHandle, null);
		if (!AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())) {
			return null;
		}
		IProcessConfigurationElement element = specification(attribute.getProjectArea(), "enumerations", "enumeration", "id", attribute.getAttributeType()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IEnumeration<? extends ILiteral> enumeration = element == null ? null : new Enumeration(attribute.getProjectArea(), element);
		fEnumerations.put(attribute.getItemId(), enumeration);
		return enumeration;
	}

	// --- workflows

	public IWorkflowInfo getWorkflow(String workItemTypeId, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IProcessConfigurationElement type = specification(projectArea, "work-item-types", "type", "id", workItemTypeId); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IProcessConfigurationElement workflow = type == null ? null : specification(projectArea, "workflows", "workflow", "id", type.getAttribute("workflow")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return workflow == null ? null : new WorkflowInfo(workflow);
	}

	public IWorkflowInfo findWorkflowInfo(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		return getWorkflow(workItem.getWorkItemType(), workItem.getProjectArea(), monitor);
	}

	public IWorkflowInfo findCachedWorkflowInfo(IWorkItem workItem) {
		try {
			return findWorkflowInfo(workItem, null);
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	public synchronized ICombinedWorkflowInfos findCombinedWorkflowInfos(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IWorkflowInfo> workflows = new ArrayList<IWorkflowInfo>();
		for (IProcessConfigurationElement workflow : specification(projectArea, "workflows", "workflow")) { //$NON-NLS-1$ //$NON-NLS-2$
			workflows.add(new WorkflowInfo(workflow));
		}
		ICombinedWorkflowInfos result = new CombinedWorkflowInfos(workflows);
		fWorkflows.put(projectArea.getItemId(), new Object[] { fRepository.fetchItem(projectArea, null).getStateId(), result });
		return result;
	}

	public synchronized ICombinedWorkflowInfos findCachedCombinedWorkflowInfos(IProjectAreaHandle projectArea) {
		Object[] cached = fWorkflows.get(projectArea.getItemId());
		try {
			return cached != null && cached[0].equals(fRepository.fetchItem(projectArea, null).getStateId()) ? (ICombinedWorkflowInfos) cached[1] : null;
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	// --- categories

	public IProcessArea findProcessArea(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		IItemHandle category = (IItemHandle) ItemType.of(workItem).get("category"); //$NON-NLS-1$
		ITeamAreaHandle teamArea = category == null ? null : ((ICategory) fRepository.fetchItem(category, null)).getDefaultTeamArea();
		return (IProcessArea) fRepository.fetchItem(teamArea != null ? teamArea : workItem.getProjectArea(), null);
	}

	public List<ICategory> findCategoriesOfProcessArea(IProcessAreaHandle processArea, ItemProfile<ICategory> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		IProcessArea area = (IProcessArea) fRepository.fetchItem(processArea, null);
		List<ICategory> result = new ArrayList<ICategory>();
		for (IItem item : fRepository.items(ICategory.ITEM_TYPE)) {
			ICategory category = (ICategory) item;
			List<ITeamAreaHandle> teamAreas = category.getAssociatedTeamAreas();
			boolean responsible = area instanceof ITeamArea ? teamAreas.stream().anyMatch(teamArea -> teamArea.sameItemId(area))
					: teamAreas.isEmpty() && area.sameItemId((IItemHandle) ItemType.of(category).get("projectArea")); //$NON-NLS-1$
			if (responsible) {
				result.add(category);
			}
		}
		return result;
	}

	// --- queries

	@SuppressWarnings("unchecked")
	public <T> QueryIterator<T> getItemQueryIterator(IItemQuery query, Object[] parameters, UUID[] contextIds, IProgressMonitor monitor) throws TeamRepositoryException {
		return QueryService.iterator((List<T>) ((Query) query).handles(parameters));
	}

	public QueryIterator<IDataRow> getDataRowQueryIterator(IDataQuery query, Object[] parameters, UUID[] contextIds, IProgressMonitor monitor) throws TeamRepositoryException {
		return QueryService.iterator(((Query) query).rows(parameters));
	}

	public IDataQueryPage queryData(IDataQuery query, Object[] parameters, int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IDataRow> rows = ((Query) query).rows(parameters);
		final List<IDataRow> page = rows.subList(0, Math.min(pageSize, rows.size()));
		return position -> page.get(position);
	}

	/**
	 * The value of the work item's attribute for a query: its null value when the work item
	 * holds none (the stored property for an attribute the project area does not have).
	 */
	public static Object attributeValue(Object element, String attributeId) throws TeamRepositoryException {
		IWorkItem workItem = (IWorkItem) resolve(element);
		if (workItem == null) {
			return null;
		}
		IAttribute attribute = current().findAttribute(workItem.getProjectArea(), attributeId, null);
		return attribute == null ? ItemType.of(workItem).get(attributeId) : workItem.getValue(attribute);
	}

	/**
	 * The extension entries of a work item of one kind (integer; long and duration; string and
	 * enumeration): for each custom attribute of that kind of its project area, a map of the key
	 * (the attribute id) and the value (the work item's, null when it holds none; a literal's id).
	 */
	public static List<Map<String, Object>> extensions(Object element, String kind) throws TeamRepositoryException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		IWorkItem workItem = (IWorkItem) resolve(element);
		if (workItem == null) {
			return result;
		}
		for (IAttribute attribute : current().attributes(workItem.getProjectArea())) {
			String type = attribute.getAttributeType();
			boolean ofKind = kind.equals("integer") ? type.equals("integer") //$NON-NLS-1$ //$NON-NLS-2$
					: kind.equals("long") ? type.equals("long") || type.equals("duration") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					: Arrays.asList("smallString", "mediumString", "string").contains(type) || AttributeTypes.isEnumerationAttributeType(type); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (!attribute.isBuiltIn() && ofKind) {
				Object value = value(attribute, ItemType.of(workItem).get(attribute.getIdentifier()));
				Map<String, Object> entry = new LinkedHashMap<String, Object>();
				entry.put("key", attribute.getIdentifier()); //$NON-NLS-1$
				entry.put("value", value instanceof Identifier ? ((Identifier<?>) value).getStringIdentifier() : value); //$NON-NLS-1$
				result.add(entry);
			}
		}
		return result;
	}

	// --- OSLC settings and releases

	public String getOSLCTypeBinding(IProjectAreaHandle projectArea, String oslcType, IProgressMonitor monitor) throws TeamRepositoryException {
		IProcessConfigurationElement binding = specification(projectArea, "oslc", "type-binding", "oslcType", oslcType); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return binding == null ? null : binding.getAttribute("workItemType"); //$NON-NLS-1$
	}

	public boolean hasOSLCLinkTypeMappings(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		return !specification(projectArea, "oslc", "link-type-mapping").isEmpty(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public List<IDeliverableHandle> getDeliverablesForConfiguration(String projectAreaId, String configurationURI) throws TeamRepositoryException {
		List<IDeliverableHandle> result = new ArrayList<IDeliverableHandle>();
		for (IItem item : fRepository.items(IDeliverable.ITEM_TYPE)) {
			IDeliverable deliverable = (IDeliverable) item;
			if (deliverable.getProjectArea().getItemId().getUuidValue().equals(projectAreaId) && configurationURI.equals(configuration(deliverable))) {
				result.add((IDeliverableHandle) deliverable.getItemHandle());
			}
		}
		return result;
	}

	public ILink getConfigurationManagementLinkForRelease(IDeliverableHandle deliverable) throws TeamRepositoryException {
		for (IItem item : fRepository.items(ILink.ITEM_TYPE)) {
			ILink link = (ILink) item;
			IReference source = link.getSourceRef();
			if (source != null && source.isItemReference() && deliverable.sameItemId(((IItemReference) source).getReferencedItem()) && link.getTargetRef().isURIReference()) {
				return link;
			}
		}
		return null;
	}

	/** The configuration URI of the release, or null. */
	private String configuration(IDeliverableHandle deliverable) throws TeamRepositoryException {
		ILink link = deliverable == null ? null : getConfigurationManagementLinkForRelease(deliverable);
		return link == null ? null : ((IURIReference) link.getTargetRef()).getURI().toString();
	}

	/**
	 * The release comes from the deliverable resolvers that other components register, else (for
	 * a work item) from its planned-for iteration.
	 */
	public String getConfigurationManagementUriByLinkType(IProjectAreaHandle projectArea, String item, String linkTypeId) throws TeamRepositoryException {
		IItem resolved = null;
		for (IItem candidate : fRepository.allItems()) {
			if (Arrays.asList(item.split(";")).contains(candidate.getItemId().getUuidValue())) { //$NON-NLS-1$
				resolved = candidate;
			}
		}
		IProjectAreaHandle area = projectArea != null ? projectArea : resolved instanceof IWorkItem ? ((IWorkItem) resolved).getProjectArea() : null;
		if (resolved == null || area != null && specification(area, "oslc", "link-type-mapping", "linkType", linkTypeId) == null) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		}
		for (IDeliverableResolver resolver : Server.current().getServices(IDeliverableResolver.class)) {
			List<IDeliverableHandle> deliverables = resolved instanceof IWorkItem ? resolver.getDeliverables((IWorkItem) resolved, linkTypeId)
					: resolver.getDeliverables(resolved.getItemHandle(), ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId));
			if (deliverables != null && !deliverables.isEmpty()) {
				return configuration(deliverables.get(0));
			}
		}
		IWorkItem workItem = resolved instanceof IWorkItem ? (IWorkItem) resolved : null;
		return workItem == null || workItem.getTarget() == null ? null
				: configuration(IterationsHelper.resolveDeliverableFromIteration(workItem.getProjectArea(), workItem.getTarget(), this, null));
	}

	public void setChangeEventModifiedTimeForTRS(IChangeEvent event, Timestamp time) {
		ItemType.of(event).set("time", time); //$NON-NLS-1$
	}

	// --- work items

	/** The work item with the number, or null. */
	public IWorkItem findWorkItem(int id) {
		for (IItem item : fRepository.items(IWorkItem.ITEM_TYPE)) {
			if (((IWorkItem) item).getId() == id) {
				return (IWorkItem) item;
			}
		}
		return null;
	}

	/**
	 * Saves the work item once the advisors that the process configures for the work item save
	 * let it, and records the change event of the save; the advice holds their problems, or the
	 * saved state.
	 */
	public Advice save(final IWorkItem workItem) throws TeamRepositoryException {
		final IWorkItem[] saved = new IWorkItem[1];
		IProcessArea processArea = findProcessArea(workItem, null);
		final ISaveParameter.ISaveOperationParameter operationParameter = new ISaveParameter.ISaveOperationParameter() {
			public IAuditableCommon getAuditableCommon() {
				return WorkItemServer.this;
			}

			public TimeZone getUserTimeZone() {
				// The JVM's default time zone is returned whoever saves, where the platform gives
				// the saving user's own time zone.
				return TimeZone.getDefault();
			}
		};
		ISaveParameter parameter = new ISaveParameter() {
			public IAuditable getNewState() {
				return workItem;
			}

			public ISaveOperationParameter getSaveOperationParameter() {
				return operationParameter;
			}
		};
		Advice advice = (Advice) fProcess.getServerProcess(processArea).adviseAndExecute(new AdvisableOperation(SAVE_OPERATION, parameter, processArea) {
			public String[] getActions() {
				return new String[] { "modify" }; //$NON-NLS-1$
			}

			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				Identifier<IState> from = fRepository.itemExists(workItem) ? ((IWorkItem) fRepository.fetchItem(workItem, null)).getState2() : null;
				if (workItem.getState2() != null && !workItem.getState2().equals(from)) {
					List<IStateTransition> transitions = new ArrayList<IStateTransition>(workItem.getStateTransitions());
					transitions.add(new StateTransition(from, workItem.getState2(), new Date()));
					ItemType.of(workItem).set(IWorkItem.STATE_TRANSITIONS_PROPERTY, transitions);
				}
				saved[0] = (IWorkItem) fRepository.saveItem(workItem);
				Feeds.workItemSaved(saved[0]);
				return null;
			}
		});
		advice.fResult = saved[0];
		return advice;
	}

	/**
	 * The attribute's value in the form its type reads: texts (a work item type's id too),
	 * numbers, timestamps, handles, state, resolution and literal identifiers (an attribute whose
	 * type is no other is an enumeration's).
	 */
	public static Object value(IAttribute attribute, Object value) {
		if (value == null || (value instanceof String && ((String) value).isEmpty())) {
			return null;
		}
		String text = value.toString();
		switch (attribute.getAttributeType()) {
		case "smallString": //$NON-NLS-1$
		case "mediumString": //$NON-NLS-1$
		case "string": //$NON-NLS-1$
		case "mediumHtml": //$NON-NLS-1$
		case "html": //$NON-NLS-1$
		case "type": //$NON-NLS-1$
			return text;
		case "integer": //$NON-NLS-1$
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
		case "long": //$NON-NLS-1$
		case "duration": //$NON-NLS-1$
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
		case "boolean": //$NON-NLS-1$
			return value instanceof Boolean ? value : Boolean.valueOf(text);
		case "timestamp": //$NON-NLS-1$
			return value instanceof Date ? value : Timestamp.valueOf(text.length() == 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text));
		case "contributor": //$NON-NLS-1$
			return handle(IContributor.ITEM_TYPE, value);
		case "category": //$NON-NLS-1$
			return handle(ICategory.ITEM_TYPE, value);
		case "interval": //$NON-NLS-1$
			return handle(IIteration.ITEM_TYPE, value);
		case "state": //$NON-NLS-1$
			return Identifier.create(IState.class, text);
		case "resolution": //$NON-NLS-1$
			return Identifier.create(IResolution.class, text);
		default:
			return Identifier.create(ILiteral.class, text);
		}
	}

	private static Object handle(IItemType type, Object value) {
		return value instanceof IItemHandle ? value : type.createItemHandle(UUID.valueOf(value.toString()), null);
	}

	/** A change of a work item's state, recorded by the save. */
	private static final class StateTransition implements IStateTransition {

		private final Identifier<IState> fSource;
		private final Identifier<IState> fTarget;
		private final Date fDate;

		StateTransition(Identifier<IState> source, Identifier<IState> target, Date date) {
			fSource = source;
			fTarget = target;
			fDate = date;
		}

		public Identifier<IState> getSourceStateId() {
			return fSource;
		}

		public Identifier<IState> getTargetStateId() {
			return fTarget;
		}

		public Date getTransitionDate() {
			return fDate;
		}
	}
}
