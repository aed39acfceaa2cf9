// Stand-in for the CALM foundation's HTTP client to other servers.
package com.ibm.team.calm.foundation.common;

import java.io.IOException;
import java.net.URI;

public interface IHttpClient {

	/**
	 * Posts the body to the URI and returns the status of the answer. A client that reports
	 * errors throws IOException for a status of 400 or more; the others return it.
	 */
	int post(URI uri, String contentType, String body) throws IOException;
}
