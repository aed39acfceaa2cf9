// Stand-in for the CALM foundation's service that gives HTTP clients to other servers.
package com.ibm.team.calm.foundation.server;

import com.ibm.team.calm.foundation.common.IHttpClient;

public interface IHttpService {

	/** A client; one that reports errors throws for a failed answer (see IHttpClient.post). */
	IHttpClient getHttpClient(boolean reportErrors);
}
