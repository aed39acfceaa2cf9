// Stand-in for the team server that loads this plug-in: Equinox, the plug-in, the sample repository, the services of plugin.xml, HTTP.
package standin;

import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.calm.foundation.server.IHttpService;
import com.ibm.team.foundation.service.IFoundationServerService;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.projectmove.service.IProjectMoveMappingService;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.rtc.internal.common.service.IWebServiceGuardService;
import com.ibm.team.workitem.common.IConfigurationManagementProcessService;
import com.ibm.team.workitem.service.IQueryServer;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Start: <code>Server.start(settings)</code>, or <code>main</code> with <code>key=value</code>
 * arguments and system properties as settings. Settings: <code>port</code> (default 9080, 0 takes
 * a free one), <code>user</code> (the contributor of requests without basic authorization),
 * <code>calendar.events</code> (the calendar entry of the root services document),
 * <code>stubs</code> (the stubs folder, default <code>stubs</code>) and
 * <code>&lt;implementation class&gt;.&lt;property&gt;</code>, which overrides a service's
 * configuration property declared in plugin.xml.
 */
@SuppressWarnings("restriction")
public class Server {

	public static final String SERVICE_PROVIDER_POINT = "com.ibm.team.repository.service.serviceProvider"; //$NON-NLS-1$

	private static Server fgCurrent;
	private static final ThreadLocal<HttpServletRequest> fgRequest = new ThreadLocal<HttpServletRequest>();
	private static final ThreadLocal<String> fgUser = new ThreadLocal<String>();

	private final Properties fSettings;
	private final Map<String, List<Object>> fServices = new LinkedHashMap<String, List<Object>>();
	private final Map<Object, Map<String, String>> fConfiguration = new IdentityHashMap<Object, Map<String, String>>();
	private final Map<String, List<Element>> fExtensions = new HashMap<String, List<Element>>();
	private final Repository fRepository = new Repository();
	private BundleContext fBundleContext;
	private APTServicePlugin fPlugin;
	private org.eclipse.jetty.server.Server fJetty;
	private String fURL;
	private volatile boolean fStarted;

	private Server(Properties settings) {
		fSettings = settings;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		settings.putAll(System.getProperties());
		for (String arg : args) {
			int index = arg.indexOf('=');
			settings.setProperty(arg.substring(0, index), arg.substring(index + 1));
		}
		final Server server = start(settings);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Stand-in server listening on " + server.getURL()); //$NON-NLS-1$
		server.fJetty.join();
	}

	public static synchronized Server start(Properties settings) throws Exception {
		if (fgCurrent != null) {
			throw new IllegalStateException("A stand-in server is already running"); //$NON-NLS-1$
		}
		Server server = new Server(settings);
		fgCurrent = server;
		try {
			server.startUp();
		} catch (Exception e) {
			server.stop();
			throw e;
		}
		return server;
	}

	/**
	 * The running server; throws if none runs.
	 */
	public static Server current() {
		Server server = fgCurrent;
		if (server == null) {
			throw new IllegalStateException("No stand-in server is running"); //$NON-NLS-1$
		}
		return server;
	}

	public static boolean isRunning() {
		return fgCurrent != null;
	}

	boolean isStarted() {
		return fStarted;
	}

	private void startUp() throws Exception {
		File stubs = new File(setting("stubs", "stubs")); //$NON-NLS-1$ //$NON-NLS-2$
		File work = new File("target/standin").getAbsoluteFile(); //$NON-NLS-1$

		// 1. Equinox with the project bundle and the other bundles the code looks up by name
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.configuration.area", new File(work, "configuration").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.instance.area", new File(work, "instance").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.noShutdown", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.setInitialProperties(properties);
		BundleContext system = EclipseStarter.startup(new String[0], null);
		File projectBundle = new File(APTServicePlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Bundle project = system.installBundle("reference:" + projectBundle.toURI()); //$NON-NLS-1$
		project.start();
		File[] others = new File(stubs, "bundles").listFiles(); //$NON-NLS-1$
		if (others != null) {
			for (File other : others) {
				system.installBundle("reference:" + other.getAbsoluteFile().toURI()).start(); //$NON-NLS-1$
			}
		}
		InternalPlatform.getDefault().start(system);

		// 2. the plug-in
		fBundleContext = project.getBundleContext();
		fPlugin = new APTServicePlugin();
		fPlugin.start(fBundleContext);

		// 5. HTTP, bound before the sample loads: its texts may name the server's URL; 503 until the start is done
		int port = Integer.parseInt(setting("port", "9080")); //$NON-NLS-1$ //$NON-NLS-2$
		fJetty = new org.eclipse.jetty.server.Server(new InetSocketAddress("127.0.0.1", port)); //$NON-NLS-1$
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new Host(this)), "/*"); //$NON-NLS-1$
		fJetty.setHandler(context);
		fJetty.start();
		fURL = "http://127.0.0.1:" + ((ServerConnector) fJetty.getConnectors()[0]).getLocalPort() + "/"; //$NON-NLS-1$ //$NON-NLS-2$

		// 3. the platform's services and the sample repository
		register(IRepositoryItemService.class, fRepository);
		register(IContentService.class, fRepository);
		QueryService queries = new QueryService();
		register(IQueryService.class, queries);
		register(IServerQueryService.class, queries);
		ProcessServer process = new ProcessServer(this, fRepository);
		register(IProcessServerService.class, process);
		WorkItemServer workItems = new WorkItemServer(fRepository, process);
		register(IWorkItemServer.class, workItems);
		register(IWorkItemCommon.class, workItems);
		register(IAuditableServer.class, workItems);
		register(IAuditableCommon.class, workItems);
		register(IQueryServer.class, workItems);
		register(IConfigurationManagementProcessService.class, workItems);
		register(ILicenseService.class, new LicenseService());
		register(IChangeEventService.class, new ChangeEventService(fRepository));
		ContributorService contributors = new ContributorService(fRepository);
		register(IContributorService.class, contributors);
		register(IPermissionService.class, contributors);
		register(ITransactionService.class, new TransactionService());
		register(ILocationService.class, new LocationService(fRepository));
		register(IFoundationServerService.class, new LabelService(this, fRepository));
		register(IWebServiceGuardService.class, new WebServiceGuard(this));
		register(ILinkService.class, new Links(fRepository));
		register(IHttpService.class, new Http());
		register(IJPIMappingService.class, new IJPIMappingService() {
		});
		register(IFullTextService.class, new FullText());
		ProjectMove move = new ProjectMove();
		register(IProjectMoveHelperService.class, move);
		register(IProjectMoveMappingService.class, move);
		SampleLoader.load(fRepository, new File(stubs, "sample"), fURL); //$NON-NLS-1$

		// 4. the services and extensions of plugin.xml
		try (InputStream in = project.getEntry("plugin.xml").openStream()) { //$NON-NLS-1$
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Element plugin = factory.newDocumentBuilder().parse(in).getDocumentElement();
			for (Element extension : children(plugin, "extension")) { //$NON-NLS-1$
				String point = extension.getAttribute("point"); //$NON-NLS-1$
				for (Element element : children(extension, null)) {
					if (SERVICE_PROVIDER_POINT.equals(point)) {
						createService(element);
					} else {
						fExtensions.computeIfAbsent(point, p -> new ArrayList<Element>()).add(element);
					}
				}
			}
		}
		fStarted = true;
	}

	/**
	 * Only the implementation class, its configuration properties and its provided services are
	 * read, and the service is built at once with its no-argument constructor; the provider's
	 * other children, such as its prerequisites, are ignored, unlike the team server's service
	 * framework, which reads them.
	 */
	private void createService(Element provider) throws Exception {
		String className = provider.getAttribute("implementationClass"); //$NON-NLS-1$
		Object service = Class.forName(className).getDeclaredConstructor().newInstance();
		Map<String, String> configuration = new HashMap<String, String>();
		for (Element properties : children(provider, "configurationProperties")) { //$NON-NLS-1$
			for (Element property : children(properties, "configurationProperty")) { //$NON-NLS-1$
				String name = property.getAttribute("name"); //$NON-NLS-1$
				configuration.put(name, setting(className + '.' + name, property.getAttribute("default"))); //$NON-NLS-1$
			}
		}
		fConfiguration.put(service, configuration);
		for (Element provides : children(provider, "provides")) { //$NON-NLS-1$
			for (Element provided : children(provides, "providedService")) { //$NON-NLS-1$
				String name = provided.getAttribute("interface"); //$NON-NLS-1$
				register(Class.forName(name), service);
			}
		}
	}

	static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (name == null || name.equals(child.getNodeName()))) {
				result.add((Element) child);
			}
		}
		return result;
	}

	public synchronized void stop() {
		try {
			if (fJetty != null) {
				fJetty.stop();
			}
			if (fPlugin != null) {
				fPlugin.stop(fBundleContext);
			}
			if (EclipseStarter.isRunning()) {
				InternalPlatform.getDefault().stop(fBundleContext.getBundle(0).getBundleContext());
				EclipseStarter.shutdown();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			synchronized (Server.class) {
				if (fgCurrent == this) {
					fgCurrent = null;
				}
			}
		}
	}

	Repository repository() {
		return fRepository;
	}

	public String setting(String key, String defaultValue) {
		return fSettings.getProperty(key, defaultValue);
	}

	/**
	 * The URL of the server, ending in '/'.
	 */
	public String getURL() {
		return fURL;
	}

	public void register(Class<?> type, Object service) {
		fServices.computeIfAbsent(type.getName(), t -> new ArrayList<Object>()).add(service);
	}

	/**
	 * The first service registered under the interface; throws if there is none.
	 */
	public <T> T getService(Class<T> type) {
		Object service = getService(type.getName());
		if (service == null) {
			throw new IllegalStateException("No service registered for " + type.getName()); //$NON-NLS-1$
		}
		return type.cast(service);
	}

	Object getService(String interfaceName) {
		List<Object> services = fServices.get(interfaceName);
		return services == null ? null : services.get(0);
	}

	/**
	 * All services registered under the interface.
	 */
	public <T> List<T> getServices(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object service : fServices.getOrDefault(type.getName(), new ArrayList<Object>())) {
			result.add(type.cast(service));
		}
		return result;
	}

	public String configProperty(Object service, String name) {
		Map<String, String> configuration = fConfiguration.get(service);
		return configuration == null ? null : configuration.get(name);
	}

	/**
	 * The elements that plugin.xml contributes to the given extension point.
	 */
	public List<Element> getExtensions(String point) {
		List<Element> elements = fExtensions.get(point);
		return elements == null ? new ArrayList<Element>() : elements;
	}

	/**
	 * The user id that the current request runs as.
	 */
	public static String requestUser() {
		// A request with no user set runs as the user setting, or else as the first contributor in
		// the repository, with no login; the team server instead authenticates each request's
		// user.
		String user = fgUser.get();
		if (user == null) {
			Server server = current();
			List<IItem> contributors = server.fRepository.items(IContributor.ITEM_TYPE);
			user = server.setting("user", contributors.isEmpty() ? null : ((IContributor) contributors.get(0)).getUserId()); //$NON-NLS-1$
		}
		return user;
	}

	/** The contributor that the current request runs as, or null. */
	public static IContributorHandle requestContributor() {
		IContributor contributor = current().fRepository.contributor(requestUser());
		return contributor == null ? null : (IContributorHandle) contributor.getItemHandle();
	}

	public static Locale requestLocale() {
		HttpServletRequest request = fgRequest.get();
		return request == null ? Locale.getDefault() : request.getLocale();
	}

	static void beginRequest(HttpServletRequest request, String user) {
		fgRequest.set(request);
		fgUser.set(user);
	}

	static void endRequest() {
		fgRequest.remove();
		fgUser.remove();
	}
}
