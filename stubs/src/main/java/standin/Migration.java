// Stand-in for the team server's migrate command: import and add-tables steps through the migration handlers, process migration helpers and repository verifiers of plugin.xml.
package standin;

import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.service.migration.AbstractProcessMigrationHelper;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.verifiers.AbstractRepositoryVerifier;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Element;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import standin.ItemType.Item;

/**
 * <code>POST /migrate</code>, a JSON object:
 * <ul>
 * <li><code>mode</code>: <code>import</code> (default), <code>addTables</code> or <code>verify</code>.</li>
 * <li><code>versions</code>: the exported version of each migration handler, by its id in plugin.xml
 * (none: unknown).</li>
 * <li><code>items</code>: the exported items, written as in the sample's repository.json
 * (<code>type</code>, <code>ref</code>, <code>itemId</code>, properties). <code>"@x"</code> refers
 * to the item with ref x in the body, else to the stored item with item id x. A value
 * <code>{"text": t, "contentType": c}</code> is stored content. <code>unknown</code> gives the
 * properties of the old version that the item type no longer has: references, <code>{"dynamic":
 * id or "@x"}</code> (a reference to an item of an old type) and contents. <code>states</code>
 * lists the item's states, the oldest first, each with its own properties and
 * <code>unknown</code> over those of the entry; without it the entry is the one state.</li>
 * <li><code>processSpecifications</code>: <code>[{projectArea, exportedVersion, currentVersion,
 * xml}]</code>; the xml defaults to the project area's specification, and the migrated one is
 * saved to the project area when one is given.</li>
 * <li><code>verify</code> (true: the verifiers run after the step) and <code>level</code>.</li>
 * </ul>
 * An import asks each handler whose <code>items</code> (package prefixes of item interfaces)
 * match an item whether to import it, passes each state through their <code>preSave</code> (null
 * leaves the state out) and saves it; then <code>postImport</code>. The add-tables step saves the
 * items as they are, then calls <code>postAddTables</code>. The answer gives each handler's
 * status by id, the items or states left out, the migrated specifications, the verifiers'
 * statuses by class and the messages logged during the run.
 */
public final class Migration {

	/** Elements <code>migrationHandler</code>: id, class, currentVersion, items. */
	public static final String HANDLERS_POINT = "com.ibm.team.repository.migration.migrationHandlers"; //$NON-NLS-1$
	/** Elements <code>processMigrationHelper</code>: class. */
	public static final String PROCESS_HELPERS_POINT = "com.ibm.team.process.service.processMigrationHelpers"; //$NON-NLS-1$
	/** Elements <code>repositoryVerifier</code>: class. */
	public static final String VERIFIERS_POINT = "com.ibm.team.repository.service.repositoryVerifiers"; //$NON-NLS-1$

	private static final String[] SEVERITIES = { "OK", "INFO", "WARNING", null, "ERROR", null, null, null, "CANCEL" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private final Server fServer;
	private final Repository fRepository;
	private final JsonNode fBody;
	private final Map<String, IItemHandle> fRefs = new HashMap<String, IItemHandle>();
	private final List<String> fLog = new ArrayList<String>();
	private final List<String> fSkipped = new ArrayList<String>();
	private final DataStore fDataStore = new DataStore();

	private Migration(Server server, JsonNode body) {
		fServer = server;
		fRepository = server.repository();
		fBody = body;
	}

	/** The migrate command; the Host calls it for <code>POST /migrate</code>. */
	public static void migrate(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JsonNode body;
		try {
			body = Host.MAPPER.readTree(request.getInputStream());
		} catch (JsonProcessingException e) {
			Host.sendError(response, HttpServletResponse.SC_BAD_REQUEST, e.getOriginalMessage());
			return;
		}
		try {
			Map<String, Object> answer;
			synchronized (Migration.class) {
				answer = new Migration(Server.current(), body).run();
			}
			Host.writeJSON(response, answer);
		} catch (TeamRepositoryException | RuntimeException e) {
			Host.sendError(response, e);
		}
	}

	/** The contributor the request runs as, or null. */
	private Map<String, Object> run() throws TeamRepositoryException {
		if (fBody == null || !fBody.isObject()) {
			throw new IllegalArgumentException("The body is not a JSON object"); //$NON-NLS-1$
		}
		String mode = fBody.path("mode").asText("import"); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		ILog pluginLog = Platform.getLog(APTServicePlugin.getDefault().getBundle());
		ILogListener listener = (status, plugin) -> fLog.add(SEVERITIES[status.getSeverity()] + ' ' + status.getMessage());
		pluginLog.addLogListener(listener);
		try {
			Map<String, Object> statuses = new LinkedHashMap<String, Object>();
			if (mode.equals("import") || mode.equals("addTables")) { //$NON-NLS-1$ //$NON-NLS-2$
				boolean importing = mode.equals("import"); //$NON-NLS-1$
				Map<String, AbstractMigrationHandler> handlers = new LinkedHashMap<String, AbstractMigrationHandler>();
				Map<String, String[]> owned = new HashMap<String, String[]>();
				for (Element element : fServer.getExtensions(HANDLERS_POINT)) {
					String id = element.getAttribute("id"); //$NON-NLS-1$
					AbstractMigrationHandler handler = Extensions.create(element, AbstractMigrationHandler.class);
					JsonNode version = fBody.path("versions").path(id); //$NON-NLS-1$
					handler.setUp(version.isMissingNode() ? null : version.asText(), element.getAttribute("currentVersion"), fDataStore, log(id)); //$NON-NLS-1$
					handlers.put(id, handler);
					owned.put(id, element.getAttribute("items").trim().split("[\\s,]+")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (importing) {
					for (AbstractMigrationHandler handler : handlers.values()) {
						handler.start();
					}
				}
				importItems(importing ? handlers : new HashMap<String, AbstractMigrationHandler>(), owned);
				for (Map.Entry<String, AbstractMigrationHandler> handler : handlers.entrySet()) {
					statuses.put(handler.getKey(), json(importing ? handler.getValue().postImport() : handler.getValue().postAddTables()));
				}
			} else if (!mode.equals("verify")) { //$NON-NLS-1$
				throw new IllegalArgumentException("No mode " + mode); //$NON-NLS-1$
			}
			answer.put("handlers", statuses); //$NON-NLS-1$
			answer.put("skipped", fSkipped); //$NON-NLS-1$
			answer.put("processSpecifications", migrateSpecifications()); //$NON-NLS-1$
			Map<String, Object> verifiers = new LinkedHashMap<String, Object>();
			if (mode.equals("verify") || fBody.path("verify").asBoolean()) { //$NON-NLS-1$ //$NON-NLS-2$
				for (Element element : fServer.getExtensions(VERIFIERS_POINT)) {
					AbstractRepositoryVerifier verifier = Extensions.create(element, AbstractRepositoryVerifier.class);
					verifiers.put(element.getAttribute("class"), json(verifier.verify(fBody.path("level").asInt()))); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			answer.put("verifiers", verifiers); //$NON-NLS-1$
		} finally {
			pluginLog.removeLogListener(listener);
		}
		answer.put("log", fLog); //$NON-NLS-1$
		return answer;
	}

	/** A log that keeps each message of the run and hands it on to the handler's own log. */
	private Log log(String handlerId) {
		final Log delegate = LogFactory.getLog(handlerId);
		return (Log) Proxy.newProxyInstance(Log.class.getClassLoader(), new Class<?>[] { Log.class }, (proxy, method, args) -> {
			if (!method.getName().startsWith("is") && args != null && args.length > 0) { //$NON-NLS-1$
				fLog.add(method.getName().toUpperCase() + ' ' + args[0]);
			}
			return method.invoke(delegate, args);
		});
	}

	private void importItems(Map<String, AbstractMigrationHandler> handlers, Map<String, String[]> owned) throws TeamRepositoryException {
		JsonNode items = fBody.path("items"); //$NON-NLS-1$
		List<IItemHandle> handles = new ArrayList<IItemHandle>();
		for (JsonNode entry : items) {
			IItemType type = ItemType.forInterface(entry.path("type").asText()); //$NON-NLS-1$
			UUID itemId = entry.has("itemId") ? UUID.valueOf(entry.get("itemId").asText()) : UUID.generate(); //$NON-NLS-1$ //$NON-NLS-2$
			handles.add(type.createItemHandle(itemId, null));
			fRefs.put(entry.path("ref").asText(itemId.getUuidValue()), handles.get(handles.size() - 1)); //$NON-NLS-1$
		}
		for (int n = 0; n < handles.size(); n++) {
			JsonNode entry = items.get(n);
			String typeName = entry.get("type").asText(); //$NON-NLS-1$
			IItemHandle handle = handles.get(n);
			String name = entry.path("ref").asText(handle.getItemId().getUuidValue()); //$NON-NLS-1$
			List<AbstractMigrationHandler> owners = new ArrayList<AbstractMigrationHandler>();
			for (Map.Entry<String, AbstractMigrationHandler> handler : handlers.entrySet()) {
				for (String prefix : owned.get(handler.getKey())) {
					if (!prefix.isEmpty() && typeName.startsWith(prefix) && !owners.contains(handler.getValue())) {
						owners.add(handler.getValue());
					}
				}
			}
			boolean wanted = true;
			for (AbstractMigrationHandler owner : owners) {
				wanted &= owner.shouldImportItem(typeName, handle.getItemId().getUuidValue());
			}
			if (!wanted) {
				fSkipped.add(name);
				continue;
			}
			JsonNode states = entry.has("states") ? entry.get("states") : Host.MAPPER.createArrayNode().add(entry); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < states.size(); i++) {
				Item state = new Item((ItemType) handle.getItemType(), false, handle.getItemId(), null, new HashMap<String, Object>());
				setProperties(state, entry);
				setProperties(state, states.get(i));
				Unknown unknown = new Unknown();
				unknown.add(entry.path("unknown")); //$NON-NLS-1$
				unknown.add(states.get(i).path("unknown")); //$NON-NLS-1$
				IItem item = (IItem) state.proxy();
				for (Iterator<AbstractMigrationHandler> owner = owners.iterator(); item != null && owner.hasNext();) {
					item = owner.next().preSave(item, i == states.size() - 1, unknown);
				}
				if (item == null) {
					fSkipped.add(states.size() == 1 ? name : name + '#' + i);
				} else {
					ItemType.of(item).fStateId = fRepository.itemExists(item) ? fRepository.fetchItem(item, null).getStateId() : null;
					fRepository.saveItem(item);
				}
			}
		}
	}

	private void setProperties(Item item, JsonNode node) throws TeamRepositoryException {
		for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext();) {
			Map.Entry<String, JsonNode> field = fields.next();
			if (!Arrays.asList("type", "ref", "itemId", "states", "unknown").contains(field.getKey())) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				item.set(field.getKey(), value(field.getValue(), SampleLoader.getterType(item.fType.getItemInterface(), field.getKey())));
			}
		}
	}

	private Object value(JsonNode node, Class<?> type) throws TeamRepositoryException {
		if (node.isArray()) {
			List<Object> values = new ArrayList<Object>();
			for (JsonNode element : node) {
				values.add(value(element, Object.class));
			}
			return values;
		}
		if (node.has("text")) { //$NON-NLS-1$
			return fRepository.storeText(node.path("contentType").asText("text/plain"), node.get("text").asText(), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (node.isTextual() && node.asText().startsWith("@")) { //$NON-NLS-1$
			return resolve(node.asText());
		}
		if (node.isTextual() && java.util.Date.class.isAssignableFrom(type)) {
			String text = node.asText();
			return Timestamp.valueOf(text.length() == 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text));
		}
		if (node.isIntegralNumber()) {
			return type == long.class || type == Long.class || !node.canConvertToInt() ? (Object) node.asLong() : (Object) node.asInt();
		}
		return node.isNull() ? null : node.isBoolean() ? (Object) node.asBoolean() : node.isNumber() ? (Object) node.asDouble() : node.asText();
	}

	/** The item of a ref of the body, else the stored item with that item id; a leading '@' is dropped. */
	private IItemHandle resolve(String reference) throws TeamRepositoryException {
		String name = reference.startsWith("@") ? reference.substring(1) : reference; //$NON-NLS-1$
		IItemHandle handle = fRefs.get(name);
		if (handle != null) {
			return handle;
		}
		for (IItem item : fRepository.allItems()) {
			if (item.getItemId().getUuidValue().equals(name)) {
				return item.getItemHandle();
			}
		}
		throw new ItemNotFoundException("No item " + reference); //$NON-NLS-1$
	}

	private List<Object> migrateSpecifications() throws TeamRepositoryException {
		List<Object> results = new ArrayList<Object>();
		JsonNode specifications = fBody.path("processSpecifications"); //$NON-NLS-1$
		if (specifications.size() == 0) {
			return results;
		}
		List<AbstractProcessMigrationHelper> helpers = new ArrayList<AbstractProcessMigrationHelper>();
		for (Element element : fServer.getExtensions(PROCESS_HELPERS_POINT)) {
			helpers.add(Extensions.create(element, AbstractProcessMigrationHelper.class));
		}
		for (JsonNode specification : specifications) {
			String exported = specification.path("exportedVersion").asText(null); //$NON-NLS-1$
			String current = specification.path("currentVersion").asText(null); //$NON-NLS-1$
			IProjectArea projectArea = specification.has("projectArea") ? (IProjectArea) fRepository.fetchItem(resolve(specification.get("projectArea").asText()), null) : null; //$NON-NLS-1$ //$NON-NLS-2$
			String original = specification.has("xml") || projectArea == null ? specification.path("xml").asText() : (String) ItemType.of(projectArea).get("processSpecification"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String xml = original;
			List<String> operations = new ArrayList<String>();
			for (AbstractProcessMigrationHelper helper : helpers) {
				xml = helper.migrateSpecification(xml, original, exported, current);
				operations.addAll(Arrays.asList(helper.getTeamOperationsToRemove(exported, current)));
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			if (projectArea != null) {
				IProjectArea workingCopy = (IProjectArea) projectArea.getWorkingCopy();
				ItemType.of(workingCopy).set("processSpecification", xml); //$NON-NLS-1$
				fServer.getService(IProcessServerService.class).saveProcessItems(new IProcessItem[] { workingCopy });
				result.put("projectArea", projectArea.getItemId().getUuidValue()); //$NON-NLS-1$
			}
			result.put("xml", xml); //$NON-NLS-1$
			result.put("teamOperationsToRemove", operations); //$NON-NLS-1$
			results.add(result);
		}
		return results;
	}

	/** The status as JSON: severity, message, the exception's message, children. */
	static Map<String, Object> json(IStatus status) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("severity", SEVERITIES[status.getSeverity()]); //$NON-NLS-1$
		result.put("message", status.getMessage()); //$NON-NLS-1$
		if (status.getException() != null) {
			result.put("exception", String.valueOf(status.getException().getMessage())); //$NON-NLS-1$
		}
		if (status.isMultiStatus()) {
			List<Object> children = new ArrayList<Object>();
			for (IStatus child : status.getChildren()) {
				children.add(json(child));
			}
			result.put("children", children); //$NON-NLS-1$
		}
		return result;
	}

	/** The unknown properties of one exported state. */
	private final class Unknown implements IUnknownProperties {

		private final Map<String, Object> fValues = new HashMap<String, Object>();

		void add(JsonNode properties) throws TeamRepositoryException {
			for (Iterator<Map.Entry<String, JsonNode>> fields = properties.fields(); fields.hasNext();) {
				Map.Entry<String, JsonNode> field = fields.next();
				JsonNode dynamic = field.getValue().path("dynamic"); //$NON-NLS-1$
				if (dynamic.isTextual()) {
					final UUID itemId = dynamic.asText().startsWith("@") ? resolve(dynamic.asText()).getItemId() : UUID.valueOf(dynamic.asText()); //$NON-NLS-1$
					fValues.put(field.getKey(), (IDynamicItemHandle) () -> itemId);
				} else {
					fValues.put(field.getKey(), value(field.getValue(), Object.class));
				}
			}
		}

		public IItemHandle getReferencedItem(String name) {
			Object value = fValues.get(name);
			return value instanceof IItemHandle ? (IItemHandle) value : null;
		}

		public IDynamicItemHandle getDynamicReferencedItem(String name) {
			Object value = fValues.get(name);
			return value instanceof IDynamicItemHandle ? (IDynamicItemHandle) value : null;
		}

		public IHelper getReferencedHelper(String name) {
			Object value = fValues.get(name);
			return value instanceof IHelper ? (IHelper) value : null;
		}
	}

	/** The run's blackboard, keyed by item id whatever state a handle names. */
	private static final class DataStore implements IMigrationDataStore {

		private final Map<UUID, IUnknownProperties> fProperties = new HashMap<UUID, IUnknownProperties>();

		public void storeUnknownProperties(IItemHandle item, IUnknownProperties unknownProperties) {
			fProperties.put(item.getItemId(), unknownProperties);
		}

		public IUnknownProperties fetchUnknownProperties(IItemHandle item) {
			return fProperties.get(item.getItemId());
		}
	}
}
