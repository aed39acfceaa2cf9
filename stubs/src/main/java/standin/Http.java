// Stand-in for the CALM foundation's HTTP service: clients that post to the URLs they are given.
package standin;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.server.IHttpService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/** Register it as <code>IHttpService</code>. */
public final class Http implements IHttpService {

	public IHttpClient getHttpClient(final boolean reportErrors) {
		return (uri, contentType, body) -> post(uri, contentType, body, reportErrors);
	}

	static int post(URI uri, String contentType, String body, boolean reportErrors) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		try {
			connection.setRequestMethod("POST"); //$NON-NLS-1$
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType + ";charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			InputStream answer = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (answer != null) {
				answer.readAllBytes();
				answer.close();
			}
			if (reportErrors && status >= 400) {
				throw new IOException("HTTP " + status + " from " + uri); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return status;
		} finally {
			connection.disconnect();
		}
	}
}
