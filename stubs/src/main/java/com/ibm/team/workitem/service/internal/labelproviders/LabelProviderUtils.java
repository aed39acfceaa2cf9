// Stand-in for the work item component's label helpers: icons as clients load them, plain or with an overlay from the image content service.
package com.ibm.team.workitem.service.internal.labelproviders;

import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.common.internal.model.IImageContentService;
import com.ibm.team.workitem.common.internal.model.IImageContentService.OverlayPosition;
import com.ibm.team.workitem.service.internal.util.HttpUtils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public final class LabelProviderUtils {

	private LabelProviderUtils() {
	}

	/** The icon as clients load it from the repository; null for no icon or one that is no URI. */
	public static URL getRemoteURL(URL icon, String repositoryURL) {
		try {
			return icon == null ? null : ResourceLocation.getRemoteResourceURL(icon.toURI(), repositoryURL);
		} catch (MalformedURLException | URISyntaxException e) {
			return null;
		}
	}

	/**
	 * The icon composed by the image content service: with the overlay at the position, dimmed
	 * when asked; null for no icon.
	 */
	public static URL getRemoteURL(URL icon, OverlayPosition position, String overlay, boolean dim, String repositoryURL) {
		URL remote = getRemoteURL(icon, repositoryURL);
		if (remote == null) {
			return null;
		}
		String query = "icon=" + HttpUtils.urlEncode(remote.toString()) + "&overlay=" + HttpUtils.urlEncode(overlay) //$NON-NLS-1$ //$NON-NLS-2$
				+ "&position=" + position.name() + "&dim=" + dim; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			return Location.serviceLocation(repositoryURL, IImageContentService.class, null, query).toAbsoluteUri().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
