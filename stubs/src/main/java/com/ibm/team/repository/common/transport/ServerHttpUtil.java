// Stand-in for the team platform's HTTP helpers of the server: entity tags, content types, caching.
package com.ibm.team.repository.common.transport;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ServerHttpUtil {

	private ServerHttpUtil() {
	}

	/** Sets the ETag header to the quoted tag; no header for a null tag. */
	public static void setETagHeader(HttpServletResponse response, String etag) {
		if (etag != null) {
			response.setHeader("ETag", '"' + etag + '"'); //$NON-NLS-1$
		}
	}

	public static void setContentType(HttpUtil.MediaType mediaType, String charset, HttpServletResponse response) {
		response.setContentType(mediaType.getValue() + ";charset=" + charset); //$NON-NLS-1$
	}

	/** The first charset of the request's Accept-Charset header that the server knows, else UTF-8. */
	public static String getCharset(HttpServletRequest request) {
		String accepted = request.getHeader("Accept-Charset"); //$NON-NLS-1$
		if (accepted != null) {
			for (String entry : accepted.split(",")) { //$NON-NLS-1$
				String name = entry.split(";")[0].trim(); //$NON-NLS-1$
				if (!name.equals("*") && Charset.isSupported(name)) { //$NON-NLS-1$
					return Charset.forName(name).name();
				}
			}
		}
		return StandardCharsets.UTF_8.name();
	}

	/** The Cache-Control value that lets caches keep a response for the seconds given, then revalidate. */
	public static String cacheControlHeaderValue(int maxAgeSeconds) {
		return "max-age=" + maxAgeSeconds + ", must-revalidate"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Whether the request's header (e.g. If-None-Match) names the tag, or is "*": its tags are
	 * separated by commas, may be quoted and may be weak (W/).
	 */
	public static boolean eTagsMatch(HttpServletRequest request, String header, String etag) {
		String value = request.getHeader(header);
		if (value == null || etag == null) {
			return false;
		}
		for (String tag : value.split(",")) { //$NON-NLS-1$
			String trimmed = tag.trim();
			if (trimmed.startsWith("W/")) { //$NON-NLS-1$
				trimmed = trimmed.substring(2);
			}
			if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
				trimmed = trimmed.substring(1, trimmed.length() - 1);
			}
			if (trimmed.equals("*") || trimmed.equals(etag)) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
}
