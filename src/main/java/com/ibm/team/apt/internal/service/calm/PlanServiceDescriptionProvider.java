/*
 * Describes the web entry points for plans in one project area as service descriptors.
 * getServiceDescription creates a PlanServiceDescription that keeps the project area, item
 * identifier and version. getServiceDescriptors then turns the stored path templates into relative
 * URIs through createURI, which fills in the project area name or id. A home descriptor is always
 * returned, followed by creation and selection dialog descriptors whose paths are non-empty, each
 * tagged with PLAN_TYPE.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.calm.foundation.common.Size;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.internal.oslc.resources.IItemServiceDescription;
import com.ibm.team.workitem.service.internal.oslc.resources.IItemServiceDescriptionProvider;
import com.ibm.team.workitem.service.internal.oslc.resources.ServiceDescriptor;
import com.ibm.team.workitem.service.internal.util.HttpUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("nls")
public class PlanServiceDescriptionProvider extends AbstractService implements IItemServiceDescriptionProvider {
	/**
	 * Preferred dialog sizes in pixels, width then height. They are attached to the selection and
	 * creation dialog descriptors.
	 */
	private static final Size SELECTION_SIZE = new Size(550, 360, Size.SizeUnit.px);
	private static final Size CREATION_SIZE = new Size(740, 510, Size.SizeUnit.px);
	
	/**
	 * These templates hold {projectAreaName} or {projectAreaId} placeholders, which createURI
	 * replaces for the project area of each description.
	 */
	private static final String HOME_URL = "web/projects/{projectAreaName}#action=com.ibm.team.apt.welcome"; //$NON-NLS-1$
	private static final String SELECTION_DIALOG_PATH = "_ajax-modules/com.ibm.team.apt.PlanSelectionDialog?projectAreaId={projectAreaId}&showLoginLink=true"; //$NON-NLS-1$
	/**
	 * A null or empty path makes getServiceDescriptors leave out the creation dialog descriptor.
	 */
	private static final String CREATION_DIALOG_PATH = null;
	/**
	 * Resource type written into every descriptor this provider returns.
	 */
	private static final String PLAN_TYPE = "http://open-services.net/ns/cm-x#Plan";

	/**
	 * Returns a new description on each call; nothing is shared between calls except the static
	 * constants.
	 */
	public IItemServiceDescription getServiceDescription(IProjectArea projectArea, String itemIdentifier, String version) {
		return new PlanServiceDescription(projectArea, itemIdentifier, version);
	}

	/**
	 * Each instance is bound to one project area. Its path fields are copied from the static
	 * templates, so every instance starts with the same URLs.
	 */
	private class PlanServiceDescription implements IItemServiceDescription {
		private final String fHomeURL;
		private final String fSelectionDialogPath;
		private final String fCreationDialogPath;
		private final String fItemIdentifier;
		private final String fVersion;
		private final IProjectArea fProjectArea;

		public PlanServiceDescription(IProjectArea projectArea, String itemIdentifier, String version) {
			fProjectArea= projectArea;
			fItemIdentifier= itemIdentifier;
			fVersion= version;
			fHomeURL= HOME_URL;
			fSelectionDialogPath= SELECTION_DIALOG_PATH;
			fCreationDialogPath= CREATION_DIALOG_PATH;
		}

		public String getIdentifier() {
			return fItemIdentifier;
		}

		public String getVersion() {
			return fVersion;
		}

		public String getDomain() {
			return "http://open-services.net/ns/cm-x#";
		}

		private IProjectArea getProjectArea() {
			return fProjectArea;
		}

		private String getSelectionDialogURL() {
			return fSelectionDialogPath;
		}

		private String getCreationDialogURL() {
			return fCreationDialogPath;
		}

		private String getHomeURI() throws TeamRepositoryException {
			return fHomeURL;
		}

		/**
		 * Builds the list fresh on each call: home first, then creation, then selection. The
		 * version argument is not read here.
		 */
		public List<ServiceDescriptor> getServiceDescriptors(Version version) throws TeamRepositoryException {
			List<ServiceDescriptor> descriptors= new ArrayList<ServiceDescriptor>();

			// Home
			URI homeURI= createURI(getHomeURI());
			ServiceDescriptor homeDescriptor= new ServiceDescriptor(ServiceDescriptor.Type.HOME, Messages.getClientString("PlanServiceDescription.HOME_TITLE"), homeURI, null, new String[] { PLAN_TYPE }); //$NON-NLS-1$
			descriptors.add(homeDescriptor);

			// Creation Dialog
			String creationDialogURL= getCreationDialogURL();
			// Skips the descriptor when the path is null or empty. This also keeps createURI from
			// calling charAt(0) on an empty string.
			if (creationDialogURL != null && creationDialogURL.length() > 0) {
				URI planCreationURI= createURI(creationDialogURL);
				ServiceDescriptor planCreationDialog= new ServiceDescriptor(ServiceDescriptor.Type.CREATION_DIALOG, Messages
						.getClientString("PlanServiceDescription.PLAN"), planCreationURI, null, new String[] { PLAN_TYPE }); //$NON-NLS-1$
				planCreationDialog.setDefault(true);
				planCreationDialog.setPreferredSize(CREATION_SIZE);
				planCreationDialog.setShortLabel(Messages.getClientString("PlanServiceDescription.PLAN")); //$NON-NLS-1$
				descriptors.add(planCreationDialog);
			}

			// Selection Dialog
			String selectionDialogURL= getSelectionDialogURL();
			if (selectionDialogURL != null && selectionDialogURL.length() > 0) {
				URI planSelectionURI= createURI(selectionDialogURL);
				ServiceDescriptor planSelectionDialog= new ServiceDescriptor(ServiceDescriptor.Type.SELECTION_DIALOG, Messages
						.getClientString("PlanServiceDescription.PLAN"), planSelectionURI, null, new String[] { PLAN_TYPE }); //$NON-NLS-1$
				// The selection dialog is marked as the default of its type, just as the creation
				// dialog is above.
				planSelectionDialog.setDefault(true);
				planSelectionDialog.setPreferredSize(SELECTION_SIZE);
				planSelectionDialog.setShortLabel(Messages.getClientString("PlanServiceDescription.PLAN")); //$NON-NLS-1$
				descriptors.add(planSelectionDialog);
			}

			return descriptors;
		}

		/**
		 * Only one kind of placeholder is replaced: {projectAreaName} wins, and {projectAreaId} is
		 * checked only when no name placeholder is present. For example, HOME_URL becomes
		 * "web/projects/" plus the URL-encoded area name plus the action fragment.
		 * SELECTION_DIALOG_PATH gets the area's UUID string instead.
		 */
		private URI createURI(String configurationValue) throws TeamRepositoryException {
			try {
				if (configurationValue.contains("{projectAreaName}")) {
					configurationValue= configurationValue.replace("{projectAreaName}", HttpUtils.urlEncode(getProjectArea().getName()));
				} else if (configurationValue.contains("{projectAreaId}")) {
					configurationValue= configurationValue.replace("{projectAreaId}", getProjectArea().getItemId().getUuidValue());
				}
				// Drops one leading slash so the result is a relative URI. For example, "/x"
				// becomes "x". Input must be non-empty.
				if (configurationValue.charAt(0) == '/') {
					configurationValue= configurationValue.substring(1);
				}
				return new URI(configurationValue);
			}
			catch (URISyntaxException e) {
				// A malformed path, for instance one with characters that are illegal in a URI,
				// surfaces to callers as a TeamRepositoryException.
				throw new TeamRepositoryException(e);
			}
		}
	}
}
