// Stand-in for the CALM foundation's configuration parameter of links into versioned artifacts (oslc_config.context).
package com.ibm.team.calm.foundation.common.internal.linking;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class ConfigurationManagementUtil {

	public static final String CONFIGURATION_PARAMETER = "oslc_config.context"; //$NON-NLS-1$

	private ConfigurationManagementUtil() {
	}

	/**
	 * The URI with the configuration URI as its (encoded) configuration parameter. A URI that
	 * already has that parameter keeps it unless replace is true.
	 */
	public static String appendConfigurationURIParameter(String uri, String configurationUri, boolean replace) {
		int fragment = uri.indexOf('#');
		String base = fragment < 0 ? uri : uri.substring(0, fragment);
		String rest = fragment < 0 ? "" : uri.substring(fragment); //$NON-NLS-1$
		int query = base.indexOf('?');
		StringBuilder result = new StringBuilder(query < 0 ? base : base.substring(0, query));
		char separator = '?';
		if (query >= 0) {
			for (String pair : base.substring(query + 1).split("&")) { //$NON-NLS-1$
				boolean configuration = pair.equals(CONFIGURATION_PARAMETER) || pair.startsWith(CONFIGURATION_PARAMETER + '=');
				if (configuration && !replace) {
					return uri;
				}
				if (!configuration && !pair.isEmpty()) {
					result.append(separator).append(pair);
					separator = '&';
				}
			}
		}
		result.append(separator).append(CONFIGURATION_PARAMETER).append('=').append(URLEncoder.encode(configurationUri, StandardCharsets.UTF_8));
		return result.append(rest).toString();
	}
}
