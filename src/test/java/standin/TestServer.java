package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The one stand-in server of a test run, started on a free port at first use (and again after a
 * test stopped it).
 */
public final class TestServer {

	/**
	 * Never cleared, so a property a test sets here stays for every later start in the run.
	 */
	public static final Properties SETTINGS = new Properties();

	private TestServer() {
	}

	/**
	 * Synchronized so that two tests calling at once cannot both see no running server and start
	 * two.
	 */
	public static synchronized Server get() throws Exception {
		if (!Server.isRunning()) {
			// Both keys are rewritten on every start, so a value a test puts under them has no
			// effect.
			SETTINGS.setProperty("port", "0");
			SETTINGS.setProperty("com.ibm.team.apt.internal.service.PlanningWebUIInitializer.enableRestrictedPlanScope", "true");
			Server.start(SETTINGS);
		}
		return Server.current();
	}

	/** The sample's project area. */
	public static final com.ibm.team.process.common.IProjectAreaHandle SAMPLE = (com.ibm.team.process.common.IProjectAreaHandle) com.ibm.team.process.common.IProjectArea.ITEM_TYPE
			.createItemHandle(com.ibm.team.repository.common.UUID.valueOf("_sampleProjectAreaMain0"), null);

	/** The current states of the stored items of the type. */
	public static java.util.List<com.ibm.team.repository.common.IItem> items(com.ibm.team.repository.common.IItemType type) throws Exception {
		return get().repository().items(type);
	}

	/**
	 * A new project area saved through the process server (its change listeners run), with a
	 * process specification that configures nothing.
	 */
	public static com.ibm.team.process.common.IProjectAreaHandle createProjectArea(String name, boolean initialized) throws Exception {
		com.ibm.team.process.common.IProjectArea projectArea = (com.ibm.team.process.common.IProjectArea) com.ibm.team.process.common.IProjectArea.ITEM_TYPE.createItem();
		ItemType.of(projectArea).set("name", name);
		ItemType.of(projectArea).set("initialized", initialized);
		ItemType.of(projectArea).set("processSpecification", "<process-specification/>");
		// The save goes through the process server service rather than the repository. The handle
		// comes from the first client item returned, the one for the single item sent.
		return (com.ibm.team.process.common.IProjectAreaHandle) get().getService(com.ibm.team.process.service.IProcessServerService.class)
				.saveProcessItems(new com.ibm.team.process.common.IProcessItem[] { projectArea }).getClientItems()[0].getItemHandle();
	}

	/** A response: its status, content type and body. */
	public static final class Response {
		public int status;
		public String type;
		public byte[] body;
		public java.util.Map<String, java.util.List<String>> headers;

		public String header(String name) {
			java.util.List<String> values = headers.get(name);
			// Only the first value of a repeated header is returned; a header that is absent gives
			// null.
			return values == null ? null : values.get(0);
		}

		public String text() {
			// Always decoded as UTF-8, whatever charset the content type names.
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Sends a request to the test server; the body, when not null, is sent as a form; headers are
	 * given as name, value, name, value...
	 */
	public static Response request(String method, String path, String form, String... headers) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(get().getURL() + path).openConnection();
		connection.setRequestMethod(method);
		// Redirects are not followed, so a test sees the 3xx status and its Location header
		// itself.
		connection.setInstanceFollowRedirects(false);
		// Reads pairs only, so a trailing name without a value is ignored; with three elements,
		// just the first two are used.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (form != null) {
			connection.setDoOutput(true);
			// Set after the caller's headers, so it replaces any Content-Type passed in them.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		Response response = new Response();
		response.status = connection.getResponseCode();
		response.type = connection.getContentType();
		response.headers = connection.getHeaderFields();
		// For a status of 400 or more, getInputStream throws, so the body is read from the error
		// stream. That stream may be null, and then the body is empty: a 404 without content gives
		// a body of length 0.
		InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
		response.body = in == null ? new byte[0] : readAll(in);
		return response;
	}

	public static Response get(String path) throws Exception {
		return request("GET", path, null);
	}

	/**
	 * Reads to the end and closes the stream, even on failure.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			return out.toByteArray();
		}
	}
}
