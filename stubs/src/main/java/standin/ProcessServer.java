// Stand-in for the process component's server: saves process items, tells project area listeners, reads process specifications.
package standin;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.service.listener.IProjectAreaChangeListener;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class ProcessServer implements IProcessServerService {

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
			return new ConfigurationElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(specification))).getDocumentElement());
		} catch (Exception e) {
			throw new TeamRepositoryException("Cannot read the process specification of " + projectArea.getItemId(), e); //$NON-NLS-1$
		}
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
