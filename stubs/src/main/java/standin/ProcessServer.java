// Stand-in for the process component's server: saves process items, tells project area listeners, reads process specifications, runs advisors.
package standin;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorDeclaration;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.internal.service.listener.IProjectAreaChangeListener;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class ProcessServer implements IProcessServerService {

	/** The extension point of the operation advisors in plugin.xml. */
	public static final String ADVISORS_POINT = "com.ibm.team.process.service.operationAdvisors"; //$NON-NLS-1$

	private final Server fServer;
	private final Repository fRepository;
	private final Map<String, IOperationAdvisor> fAdvisors = new HashMap<String, IOperationAdvisor>();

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
			return new ConfigurationElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(specification))).getDocumentElement());
		} catch (Exception e) {
			throw new TeamRepositoryException("Cannot read the process specification of " + projectArea.getItemId(), e); //$NON-NLS-1$
		}
	}

	public IServerProcess getServerProcess(IProcessArea processArea) {
		return operation -> {
			Advice advice = advise(operation);
			if (advice.getProblems().isEmpty()) {
				operation.run(null, null);
			}
			return advice;
		};
	}

	/**
	 * Runs the advisors that the process specification configures for the operation
	 * (<code>&lt;operation id&gt;&lt;advisor id&gt;configuration&lt;/advisor&gt;</code>), each
	 * found by its id among the advisors that plugin.xml registers.
	 */
	private Advice advise(AdvisableOperation operation) throws TeamRepositoryException {
		Advice advice = new Advice();
		for (IAdvisorDeclaration declaration : findAdvisorDeclarations(operation.getProcessArea(), operation.getOperationId(), null)) {
			IProcessConfigurationElement configuration = declaration.getConfigurationElement();
			IOperationAdvisor advisor = advisor(configuration.getAttribute("id")); //$NON-NLS-1$
			if (advisor != null) {
				advisor.run(operation, configuration, advice, null);
			}
		}
		return advice;
	}

	private synchronized IOperationAdvisor advisor(String id) throws TeamRepositoryException {
		if (!fAdvisors.containsKey(id)) {
			for (Element extension : fServer.getExtensions(ADVISORS_POINT)) {
				if (extension.getAttribute("id").equals(id)) { //$NON-NLS-1$
					try {
						fAdvisors.put(id, (IOperationAdvisor) Class.forName(extension.getAttribute("class")).getDeclaredConstructor().newInstance()); //$NON-NLS-1$
					} catch (ReflectiveOperationException e) {
						throw new TeamRepositoryException(e);
					}
				}
			}
		}
		return fAdvisors.get(id);
	}

	/** The declarations of the advisor (any advisor, when the id is null) for the operation. */
	List<IAdvisorDeclaration> findAdvisorDeclarations(IProcessAreaHandle processArea, String operationId, String advisorId) throws TeamRepositoryException {
		List<IAdvisorDeclaration> declarations = new ArrayList<IAdvisorDeclaration>();
		IProcessConfigurationElement operation = find(getSpecification(projectArea(processArea)), "operation", operationId); //$NON-NLS-1$
		if (operation != null) {
			for (IProcessConfigurationElement advisor : operation.getChildren()) {
				if (advisor.getName().equals("advisor") && (advisorId == null || advisorId.equals(advisor.getAttribute("id")))) { //$NON-NLS-1$ //$NON-NLS-2$
					declarations.add(() -> advisor);
				}
			}
		}
		return declarations;
	}

	private IProjectAreaHandle projectArea(IProcessAreaHandle processArea) throws TeamRepositoryException {
		return processArea instanceof IProjectAreaHandle ? (IProjectAreaHandle) processArea : ((IProcessArea) fRepository.fetchItem(processArea, null)).getProjectArea();
	}

	/** The first element of the name with the id attribute below the parent, or null. */
	static IProcessConfigurationElement find(IProcessConfigurationElement parent, String name, String id) {
		for (IProcessConfigurationElement element : findAll(parent, name)) {
			if (id != null && id.equals(element.getAttribute("id"))) { //$NON-NLS-1$
				return element;
			}
		}
		return null;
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

	/** An element of a process specification. */
	static final class ConfigurationElement implements IProcessConfigurationElement {

		private final Element fElement;

		ConfigurationElement(Element element) {
			fElement = element;
		}

		public String getName() {
			return fElement.getTagName();
		}

		public String getAttribute(String name) {
			return fElement.hasAttribute(name) ? fElement.getAttribute(name) : null;
		}

		public IProcessConfigurationElement[] getChildren() {
			List<Element> children = Server.children(fElement, null);
			IProcessConfigurationElement[] result = new IProcessConfigurationElement[children.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = new ConfigurationElement(children.get(i));
			}
			return result;
		}
	}
}
