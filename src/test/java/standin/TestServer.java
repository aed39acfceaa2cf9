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

	public static final Properties SETTINGS = new Properties();

	private TestServer() {
	}

	public static synchronized Server get() throws Exception {
		if (!Server.isRunning()) {
			SETTINGS.setProperty("port", "0");
			SETTINGS.setProperty("com.ibm.team.apt.internal.service.PlanningWebUIInitializer.enableRestrictedPlanScope", "true");
			Server.start(SETTINGS);
		}
		return Server.current();
	}

	/** A response: its status, content type and body. */
	public static final class Response {
		public int status;
		public String type;
		public byte[] body;

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Sends a request to the test server; the body, when not null, is sent as a form.
	 */
	public static Response request(String method, String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(get().getURL() + path).openConnection();
		connection.setRequestMethod(method);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		Response response = new Response();
		response.status = connection.getResponseCode();
		response.type = connection.getContentType();
		InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
		response.body = in == null ? new byte[0] : readAll(in);
		return response;
	}

	public static Response get(String path) throws Exception {
		return request("GET", path, null);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			return out.toByteArray();
		}
	}
}
