// Stand-in for the work item component's remote location of a resource of a bundle: [repository URL]web/<bundle>/<path>.
package com.ibm.team.workitem.common.internal;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.osgi.framework.Bundle;

public final class ResourceLocation {

	private ResourceLocation() {
	}

	/**
	 * The URL under the repository URL at which a client loads the resource of a bundle (a
	 * bundleentry or bundleresource URI, whose host starts with the bundle's id); any other
	 * absolute URI is already remote.
	 */
	public static URL getRemoteResourceURL(URI resource, String repositoryUrl) throws MalformedURLException {
		String scheme = resource.getScheme();
		if (scheme == null || !scheme.startsWith("bundle")) { //$NON-NLS-1$
			return resource.toURL();
		}
		String host = resource.getHost();
		Bundle bundle = InternalPlatform.getDefault().getBundleContext().getBundle(Long.parseLong(host.substring(0, host.indexOf('.'))));
		if (bundle == null) {
			throw new MalformedURLException("No bundle for " + resource); //$NON-NLS-1$
		}
		String base = repositoryUrl.endsWith("/") ? repositoryUrl : repositoryUrl + '/'; //$NON-NLS-1$
		return new URL(base + "web/" + bundle.getSymbolicName() + resource.getPath()); //$NON-NLS-1$
	}
}
