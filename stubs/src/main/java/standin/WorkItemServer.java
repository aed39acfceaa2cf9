// Stand-in for the work item component's server: types, attributes and workflows from the process specification, and the advised work item save.
package standin;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The process specification declares <code>&lt;type id name category workflow/&gt;</code>,
 * <code>&lt;attribute id name type built-in null-value/&gt;</code> and
 * <code>&lt;workflow id&gt;&lt;state id name group/&gt;...&lt;/workflow&gt;</code> elements. A
 * project area's attributes become attribute items the first time they are asked for.
 */
public final class WorkItemServer implements IWorkItemServer, IAuditableServer {

	public static final String SAVE_OPERATION = "com.ibm.team.workitem.operation.workItemSave"; //$NON-NLS-1$

	private final Repository fRepository;
	private final ProcessServer fProcess;

	WorkItemServer(Repository repository, ProcessServer process) {
		fRepository = repository;
		fProcess = process;
	}

	public Object getPeer(Class<?> type) {
		return type.isInstance(this) ? this : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends IAuditable> T resolveAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		return (T) fRepository.fetchItem(handle, null);
	}

	public IDevelopmentLine getDevelopmentLine(ITeamAreaHandle teamArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IDevelopmentLineHandle line = (IDevelopmentLineHandle) ItemType.of(fRepository.fetchItem(teamArea, null)).get("developmentLine"); //$NON-NLS-1$
		return line == null ? null : (IDevelopmentLine) fRepository.fetchItem(line, null);
	}

	public IDevelopmentLine findDefaultDevelopmentLine(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		IDevelopmentLineHandle[] lines = ((IProjectArea) fRepository.fetchItem(projectArea, null)).getDevelopmentLines();
		return lines.length == 0 ? null : (IDevelopmentLine) fRepository.fetchItem(lines[0], null);
	}

	public IAuditableCommonProcess getProcess(IProcessAreaHandle processArea, IProgressMonitor monitor) {
		return (area, operationId, advisorId, progress) -> fProcess.findAdvisorDeclarations(area, operationId, advisorId);
	}

	public IWorkItemType findWorkItemType(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException {
		IProcessConfigurationElement type = ProcessServer.find(fProcess.getSpecification(projectArea), "type", identifier); //$NON-NLS-1$
		return type == null ? null : new WorkItemType(type);
	}

	public synchronized IAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IItem> attributes = fRepository.items(IAttribute.ITEM_TYPE);
		if (attributes.stream().noneMatch(attribute -> ((IAttribute) attribute).getProjectArea().sameItemId(projectArea))) {
			createAttributes(projectArea);
			attributes = fRepository.items(IAttribute.ITEM_TYPE);
		}
		for (IItem attribute : attributes) {
			if (((IAttribute) attribute).getProjectArea().sameItemId(projectArea) && ((IAttribute) attribute).getIdentifier().equals(identifier)) {
				return (IAttribute) attribute;
			}
		}
		return null;
	}

	private void createAttributes(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		for (IProcessConfigurationElement element : ProcessServer.findAll(fProcess.getSpecification(projectArea), "attribute")) { //$NON-NLS-1$
			IItem attribute = IAttribute.ITEM_TYPE.createItem();
			ItemType.Item properties = ItemType.of(attribute);
			properties.set("identifier", element.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
			properties.set("displayName", element.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
			properties.set("attributeType", element.getAttribute("type")); //$NON-NLS-1$ //$NON-NLS-2$
			properties.set("builtIn", Boolean.valueOf(element.getAttribute("built-in"))); //$NON-NLS-1$ //$NON-NLS-2$
			properties.set("nullValue", element.getAttribute("null-value")); //$NON-NLS-1$ //$NON-NLS-2$
			properties.set("projectArea", projectArea); //$NON-NLS-1$
			fRepository.saveItem(attribute);
		}
	}

	public IWorkflowInfo findCachedWorkflowInfo(IWorkItem workItem) {
		try {
			IProcessConfigurationElement specification = fProcess.getSpecification(workItem.getProjectArea());
			IProcessConfigurationElement type = ProcessServer.find(specification, "type", workItem.getWorkItemType()); //$NON-NLS-1$
			IProcessConfigurationElement workflow = type == null ? null : ProcessServer.find(specification, "workflow", type.getAttribute("workflow")); //$NON-NLS-1$ //$NON-NLS-2$
			return workflow == null ? null : state -> {
				IProcessConfigurationElement element = ProcessServer.find(workflow, "state", state.getStringIdentifier()); //$NON-NLS-1$
				return element == null ? 0 : Integer.parseInt(element.getAttribute("group")); //$NON-NLS-1$
			};
		} catch (TeamRepositoryException e) {
			return null;
		}
	}

	public IProcessArea findProcessArea(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		IItemHandle category = (IItemHandle) ItemType.of(workItem).get("category"); //$NON-NLS-1$
		if (category != null) {
			List<ITeamAreaHandle> teamAreas = ((ICategory) fRepository.fetchItem(category, null)).getAssociatedTeamAreas();
			if (!teamAreas.isEmpty()) {
				return (IProcessArea) fRepository.fetchItem(teamAreas.get(0), null);
			}
		}
		return (IProcessArea) fRepository.fetchItem(workItem.getProjectArea(), null);
	}

	@SuppressWarnings("unchecked")
	public <T> QueryIterator<T> getItemQueryIterator(IItemQuery query, Object[] parameters, ItemProfile<?> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		return QueryService.iterator((List<T>) ((Query) query).handles(parameters));
	}

	public QueryIterator<IDataRow> getDataRowQueryIterator(IDataQuery query, Object[] parameters, ItemProfile<?> profile, IProgressMonitor monitor) throws TeamRepositoryException {
		return QueryService.iterator(((Query) query).rows(parameters));
	}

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
	 * let it; the advice holds their problems, or the saved state.
	 */
	public Advice save(final IWorkItem workItem) throws TeamRepositoryException {
		final IWorkItem[] saved = new IWorkItem[1];
		IProcessArea processArea = findProcessArea(workItem, null);
		final ISaveParameter.ISaveOperationParameter operationParameter = new ISaveParameter.ISaveOperationParameter() {
			public IAuditableCommon getAuditableCommon() {
				return WorkItemServer.this;
			}

			public TimeZone getUserTimeZone() {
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
				saved[0] = (IWorkItem) fRepository.saveItem(workItem);
				return null;
			}
		});
		advice.fResult = saved[0];
		return advice;
	}

	/**
	 * The attribute's value in the form its type reads: numbers, timestamps, handles, state and
	 * literal identifiers (an attribute whose type is no other is an enumeration's).
	 */
	public static Object value(IAttribute attribute, Object value) {
		if (value == null || (value instanceof String && ((String) value).isEmpty())) {
			return null;
		}
		String text = value.toString();
		switch (attribute.getAttributeType()) {
		case "string": //$NON-NLS-1$
		case "html": //$NON-NLS-1$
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
		case "iteration": //$NON-NLS-1$
			return handle(IIteration.ITEM_TYPE, value);
		case "state": //$NON-NLS-1$
			return Identifier.create(IState.class, text);
		default:
			return Identifier.create(ILiteral.class, text);
		}
	}

	private static Object handle(IItemType type, Object value) {
		return value instanceof IItemHandle ? value : type.createItemHandle(UUID.valueOf(value.toString()), null);
	}

	/** A work item type of the process specification. */
	private static final class WorkItemType implements IWorkItemType {

		private final IProcessConfigurationElement fElement;

		WorkItemType(IProcessConfigurationElement element) {
			fElement = element;
		}

		public String getIdentifier() {
			return fElement.getAttribute("id"); //$NON-NLS-1$
		}

		public String getDisplayName() {
			return fElement.getAttribute("name"); //$NON-NLS-1$
		}

		public String getCategory() {
			return fElement.getAttribute("category"); //$NON-NLS-1$
		}
	}
}
