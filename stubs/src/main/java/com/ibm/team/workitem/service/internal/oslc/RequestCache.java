// Stand-in for the work item component's OSLC cache of the resources of one request, by path.
package com.ibm.team.workitem.service.internal.oslc;

import java.util.HashMap;
import java.util.Map;

public final class RequestCache {

	private static final ThreadLocal<Map<String, IResource>> fgCache = ThreadLocal.withInitial(HashMap::new);

	private RequestCache() {
	}

	public static void clearCache() {
		fgCache.get().clear();
	}

	static IResource get(String path) {
		return fgCache.get().get(path);
	}

	static void put(String path, IResource resource) {
		fgCache.get().put(path, resource);
	}
}
