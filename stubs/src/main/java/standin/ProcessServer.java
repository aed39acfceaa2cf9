// Stand-in for the process component's server: saves process items, tells project area listeners, reads process specifications, checks permissions, runs advisors, operations and participants.
package standin;

import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorDeclaration;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.internal.common.model.ModelGenerator;
import com.ibm.team.process.internal.service.listener.IProjectAreaChangeListener;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IProjectAreaInitializer;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;

/**
 * The process specification (XML text of the project area's <code>processSpecification</code>)
 * gives: <code>&lt;operation id&gt;</code> with its <code>&lt;advisor id&gt;</code> and
 * <code>&lt;participant id&gt;</code> elements (their children are the configuration handed to
 * the advisor or participant that plugin.xml registers under that id);
 * <code>&lt;project-configuration&gt;&lt;configuration-data id&gt;</code> elements;
 * <code>&lt;role-assignments&gt;&lt;area path&gt;&lt;member userId roles/&gt;</code> (the path:
 * the project area's name, then team area names, joined by '/'; roles separated by blanks) and
 * <code>&lt;permissions&gt;&lt;role id&gt;&lt;operation id actions/&gt;</code>. A contributor has
 * the role "everyone" in every process area, and the roles assigned to them in the area or an area
 * above it. An action is permitted when one of those roles has it, or an action it is a sub-action
 * of ("modify" permits "modify/plan"), for the operation.
 */
public final class ProcessServer implements IProcessServerService {

	/** The extension point of the operation advisors in plugin.xml. */
	public static final String ADVISORS_POINT = "com.ibm.team.process.service.operationAdvisors"; //$NON-NLS-1$
	/** The extension point of the operation participants in plugin.xml (elements with id and class). */
	public static final String PARTICIPANTS_POINT = "com.ibm.team.process.service.operationParticipants"; //$NON-NLS-1$
	/** The operation that initializes a project area. */
	public static final String INITIALIZE_OPERATION = "com.ibm.team.process.server.initializeProjectArea"; //$NON-NLS-1$
	/** The role every contributor has. */
	public static final String EVERYONE_ROLE = "everyone"; //$NON-NLS-1$

	private final Server fServer;
	private final Repository fRepository;

	ProcessServer(Server server, Repository repository) {
		fServer = server;
		fRepository = repository;
	}

	public ISaveResult saveProcessItems(IProcessItem[] items) throws TeamRepositoryException {
		IProcessItem[] saved = new IProcessItem[items.length];
		List<IProjectAreaHandle> projectAreas = new ArrayList<IProjectAreaHandle>();
		for (int i = 0; i < items.length; i++) {
			saved[i] = (IProcessItem) fRepository.saveItem(items[i]);
			if (saved[i] instanceof IProjectArea) {
				projectAreas.add((IProjectAreaHandle) saved[i].getItemHandle());
			}
		}
		if (!projectAreas.isEmpty()) {
			for (IProjectAreaChangeListener listener : fServer.getServices(IProjectAreaChangeListener.class)) {
				listener.projectAreasChanged(projectAreas.toArray(new IProjectAreaHandle[projectAreas.size()]));
			}
		}
		return () -> saved;
	}

	/**
	 * The root element of the project area's process specification (the XML text of its
	 * <code>processSpecification</code> property).
	 */
	public IProcessConfigurationElement getSpecification(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		String specification = (String) ItemType.of(fRepository.fetchItem(projectArea, null)).get("processSpecification"); //$NON-NLS-1$
		try {
			return Objects.requireNonNull(new ModelGenerator(null).generate(specification));
		} catch (RuntimeException e) {
			throw new TeamRepositoryException("Cannot read the process specification of " + projectArea.getItemId(), e); //$NON-NLS-1$
		}
	}

	public IServerProcess getServerProcess(IProcessArea processArea) {
		return new ServerProcess(processArea);
	}

	/**
	 * Initializes the project area: the operation runs the registered project area initializers,
	 * then marks the area initialized and saves it; the participants that the process configures
	 * for the operation run after it.
	 */
	public IOperationReport initializeProjectArea(final IProjectAreaHandle projectArea) throws TeamRepositoryException {
		IProjectArea area = (IProjectArea) fRepository.fetchItem(projectArea, null);
		return getServerProcess(area).adviseAndExecute(new AdvisableOperation(INITIALIZE_OPERATION, null, area) {
			public String[] getActions() {
				return new String[0];
			}

			public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
				for (IProjectAreaInitializer initializer : fServer.getServices(IProjectAreaInitializer.class)) {
					initializer.run(projectArea);
				}
				IItem initialized = fRepository.fetchItem(projectArea, null).getWorkingCopy();
				ItemType.of(initialized).set("initialized", Boolean.TRUE); //$NON-NLS-1$
				saveProcessItems(new IProcessItem[] { (IProcessItem) initialized });
				return null;
			}
		});
	}

	public IDevelopmentLine getDevelopmentLine(IProcessArea processArea) throws TeamRepositoryException {
		IItem area = fRepository.fetchItem(processArea, null);
		while (area instanceof ITeamArea) {
			IItemHandle line = (IItemHandle) ItemType.of(area).get("developmentLine"); //$NON-NLS-1$
			if (line != null) {
				return (IDevelopmentLine) fRepository.fetchItem(line, null);
			}
			IItemHandle parent = (IItemHandle) ItemType.of(area).get("parent"); //$NON-NLS-1$
			area = fRepository.fetchItem(parent != null ? parent : ((ITeamArea) area).getProjectArea(), null);
		}
		IItemHandle line = (IItemHandle) ItemType.of(area).get("projectDevelopmentLine"); //$NON-NLS-1$
		if (line == null) {
			IDevelopmentLineHandle[] lines = ((IProjectArea) area).getDevelopmentLines();
			line = lines.length == 0 ? null : lines[0];
		}
		return line == null ? null : (IDevelopmentLine) fRepository.fetchItem(line, null);
	}

	/** The timeline's <code>currentIteration</code> property names its current iteration. */
	public IIteration[] getCurrentIterations(IDevelopmentLineHandle developmentLine) throws TeamRepositoryException {
		List<IIteration> path = new ArrayList<IIteration>();
		IIterationHandle iteration = (IIterationHandle) ItemType.of(fRepository.fetchItem(developmentLine, null)).get("currentIteration"); //$NON-NLS-1$
		while (iteration != null) {
			IIteration current = (IIteration) fRepository.fetchItem(iteration, null);
			path.add(0, current);
			iteration = current.getParent();
		}
		return path.toArray(new IIteration[path.size()]);
	}

	/**
	 * The profile argument is ignored in this stub, which always returns the area as stored; in
	 * the public service it names the properties to fetch for the found area.
	 */
	public IProcessArea findProcessArea(String encodedPath, String[] profile) throws TeamRepositoryException {
		return findProcessArea(Arrays.asList(URLDecoder.decode(encodedPath, StandardCharsets.UTF_8).split("/"))); //$NON-NLS-1$
	}

	/** The process area of the names: a project area's, then team area names down its hierarchy. */
	private IProcessArea findProcessArea(List<String> names) throws TeamRepositoryException {
		for (IItem item : fRepository.items(IProjectArea.ITEM_TYPE)) {
			IProjectArea projectArea = (IProjectArea) item;
			if (projectArea.getName().equals(names.get(0))) {
				IProcessArea area = projectArea;
				Set<ITeamAreaHandle> candidates = projectArea.getTeamAreaHierarchy().getRoots();
				for (String name : names.subList(1, names.size())) {
					area = null;
					for (ITeamAreaHandle candidate : candidates) {
						ITeamArea teamArea = (ITeamArea) fRepository.fetchItem(candidate, null);
						if (teamArea.getName().equals(name)) {
							area = teamArea;
							break;
						}
					}
					if (area == null) {
						return null;
					}
					candidates = projectArea.getTeamAreaHierarchy().getChildren((ITeamAreaHandle) area);
				}
				return area;
			}
		}
		return null;
	}

	/**
	 * The profile and monitor arguments are ignored in this stub: every stored process area whose
	 * members include the contributor is returned whole, and no progress is reported.
	 */
	public IProcessArea[] findProcessAreas(IContributorHandle contributor, String[] profile, IProgressMonitor monitor) {
		List<IProcessArea> areas = new ArrayList<IProcessArea>();
		for (IItem item : fRepository.allItems()) {
			if (item instanceof IProcessArea && Arrays.asList(((IProcessArea) item).getMembers()).contains(contributor)) {
				areas.add((IProcessArea) item);
			}
		}
		return areas.toArray(new IProcessArea[areas.size()]);
	}

	public String getAccUriForProject(String projectAreaId) {
		return fServer.getURL() + "process/project-areas/" + projectAreaId; //$NON-NLS-1$
	}

	/** The process of one process area, for the user of the current request. */
	private final class ServerProcess implements IServerProcess {

		private final IProcessArea fProcessArea;

		ServerProcess(IProcessArea processArea) {
			fProcessArea = processArea;
		}

		public IOperationReport adviseAndExecute(AdvisableOperation operation) throws TeamRepositoryException {
			Advice advice = (Advice) advise(operation);
			if (advice.getProblems().isEmpty()) {
				// Both arguments are null in this stub, so an operation's run must not rely on a
				// behavior configuration or a progress monitor here, unlike the public process
				// runtime, which hands the operation its configuration.
				operation.run(null, null);
				for (IProcessConfigurationElement configuration : declarations(operation.getProcessArea(), operation.getOperationId(), "participant")) { //$NON-NLS-1$
					IOperationParticipant participant = (IOperationParticipant) extension(PARTICIPANTS_POINT, configuration.getAttribute("id")); //$NON-NLS-1$
					if (participant != null) {
						participant.run(operation, configuration, advice, null);
					}
				}
			}
			return advice;
		}

		/**
		 * Throws PermissionDeniedException when the user may not do an action of the operation,
		 * then runs the advisors that the process configures for it.
		 */
		public IOperationReport advise(AdvisableOperation operation) throws TeamRepositoryException {
			String[] actions = operation.getActions();
			if (actions != null) {
				boolean[] permitted = getPermittedActions(operation.getProcessArea(), operation.getOperationId(), actions);
				List<String> denied = new ArrayList<String>();
				for (int i = 0; i < actions.length; i++) {
					if (!permitted[i]) {
						denied.add(actions[i]);
					}
				}
				if (!denied.isEmpty()) {
					throw new PermissionDeniedException(Server.requestUser() + " may not do " + denied + " of the operation " + operation.getOperationId() //$NON-NLS-1$ //$NON-NLS-2$
							+ " in " + String.join("/", path(operation.getProcessArea()))); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			Advice advice = new Advice();
			for (IProcessConfigurationElement configuration : declarations(operation.getProcessArea(), operation.getOperationId(), "advisor")) { //$NON-NLS-1$
				IOperationAdvisor advisor = (IOperationAdvisor) extension(ADVISORS_POINT, configuration.getAttribute("id")); //$NON-NLS-1$
				if (advisor != null) {
					advisor.run(operation, configuration, advice, null);
				}
			}
			return advice;
		}

		public IProjectArea getProjectArea() {
			try {
				return (IProjectArea) fRepository.fetchItem(projectArea(fProcessArea), null);
			} catch (TeamRepositoryException e) {
				throw new IllegalStateException(e);
			}
		}

		public IProcessConfigurationData getProjectConfigurationData(String id) throws TeamRepositoryException {
			for (IProcessConfigurationElement configuration : findAll(getSpecification(projectArea(fProcessArea)), "project-configuration")) { //$NON-NLS-1$
				for (IProcessConfigurationElement data : configuration.getChildren()) {
					if (data.getName().equals("configuration-data") && id.equals(data.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
						return data::getChildren;
					}
				}
			}
			return null;
		}

		public boolean[] getPermittedActions(IProcessArea processArea, String operationId, String[] actions) throws TeamRepositoryException {
			IProcessConfigurationElement specification = getSpecification(projectArea(processArea));
			Set<String> roles = roles(specification, path(processArea));
			List<String> granted = new ArrayList<String>();
			for (IProcessConfigurationElement permissions : findAll(specification, "permissions")) { //$NON-NLS-1$
				for (IProcessConfigurationElement role : permissions.getChildren()) {
					if (roles.contains(role.getAttribute("id"))) { //$NON-NLS-1$
						for (IProcessConfigurationElement operation : role.getChildren()) {
							if (operationId.equals(operation.getAttribute("id")) && operation.getAttribute("actions") != null) { //$NON-NLS-1$ //$NON-NLS-2$
								granted.addAll(Arrays.asList(operation.getAttribute("actions").trim().split("\\s+"))); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}
				}
			}
			boolean[] permitted = new boolean[actions.length];
			for (int i = 0; i < actions.length; i++) {
				for (String action : granted) {
					permitted[i] |= actions[i].equals(action) || actions[i].startsWith(action + '/');
				}
			}
			return permitted;
		}
	}

	/** The roles of the request's user in the area of the path: "everyone" and those assigned there or above. */
	private Set<String> roles(IProcessConfigurationElement specification, List<String> path) {
		Set<String> roles = new HashSet<String>(Collections.singleton(EVERYONE_ROLE));
		String user = Server.requestUser();
		for (IProcessConfigurationElement assignments : findAll(specification, "role-assignments")) { //$NON-NLS-1$
			for (IProcessConfigurationElement area : assignments.getChildren()) {
				List<String> areaPath = Arrays.asList(String.valueOf(area.getAttribute("path")).split("/")); //$NON-NLS-1$ //$NON-NLS-2$
				if (areaPath.size() <= path.size() && areaPath.equals(path.subList(0, areaPath.size()))) {
					for (IProcessConfigurationElement member : area.getChildren()) {
						if (user != null && user.equals(member.getAttribute("userId")) && member.getAttribute("roles") != null) { //$NON-NLS-1$ //$NON-NLS-2$
							roles.addAll(Arrays.asList(member.getAttribute("roles").trim().split("\\s+"))); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
		}
		return roles;
	}

	/** The names from the project area down to the process area. */
	private List<String> path(IProcessAreaHandle processArea) throws TeamRepositoryException {
		List<String> path = new ArrayList<String>();
		IItem area = fRepository.fetchItem(processArea, null);
		while (area instanceof ITeamArea) {
			path.add(0, ((ITeamArea) area).getName());
			IItemHandle parent = (IItemHandle) ItemType.of(area).get("parent"); //$NON-NLS-1$
			area = fRepository.fetchItem(parent != null ? parent : ((ITeamArea) area).getProjectArea(), null);
		}
		path.add(0, ((IProcessArea) area).getName());
		return path;
	}

	/** The advisor or participant that plugin.xml registers under the id at the point, or null. */
	private static Object extension(String point, String id) {
		Element extension = Extensions.find(point, "id", id); //$NON-NLS-1$
		return extension == null ? null : Extensions.instance(extension, Object.class);
	}

	/** The declarations of the advisor (any advisor, when the id is null) for the operation. */
	List<IAdvisorDeclaration> findAdvisorDeclarations(IProcessAreaHandle processArea, String operationId, String advisorId) throws TeamRepositoryException {
		List<IAdvisorDeclaration> declarations = new ArrayList<IAdvisorDeclaration>();
		for (IProcessConfigurationElement advisor : declarations(processArea, operationId, "advisor")) { //$NON-NLS-1$
			if (advisorId == null || advisorId.equals(advisor.getAttribute("id"))) { //$NON-NLS-1$
				declarations.add(() -> advisor);
			}
		}
		return declarations;
	}

	/** The elements of the kind (advisor, participant) of the operation's elements at the top of the specification. */
	private List<IProcessConfigurationElement> declarations(IProcessAreaHandle processArea, String operationId, String kind) throws TeamRepositoryException {
		List<IProcessConfigurationElement> declarations = new ArrayList<IProcessConfigurationElement>();
		for (IProcessConfigurationElement operation : getSpecification(projectArea(processArea)).getChildren()) {
			if (operation.getName().equals("operation") && operationId.equals(operation.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
				for (IProcessConfigurationElement element : operation.getChildren()) {
					if (element.getName().equals(kind)) {
						declarations.add(element);
					}
				}
			}
		}
		return declarations;
	}

	private IProjectAreaHandle projectArea(IProcessAreaHandle processArea) throws TeamRepositoryException {
		return processArea instanceof IProjectAreaHandle ? (IProjectAreaHandle) processArea : ((IProcessArea) fRepository.fetchItem(processArea, null)).getProjectArea();
	}

	/** All elements of the name below the parent, depth first. */
	static List<IProcessConfigurationElement> findAll(IProcessConfigurationElement parent, String name) {
		List<IProcessConfigurationElement> result = new ArrayList<IProcessConfigurationElement>();
		for (IProcessConfigurationElement child : parent.getChildren()) {
			if (child.getName().equals(name)) {
				result.add(child);
			}
			result.addAll(findAll(child, name));
		}
		return result;
	}
}
