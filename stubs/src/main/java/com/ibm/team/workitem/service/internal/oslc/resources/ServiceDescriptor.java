// Stand-in for the work item component's OSLC service of a domain: a home page or a dialog to create or select resources.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.calm.foundation.common.Size;

import java.net.URI;

public class ServiceDescriptor {

	public enum Type {
		HOME, CREATION_DIALOG, SELECTION_DIALOG
	}

	private final Type fType;
	private final String fTitle;
	private final URI fURI;
	private final URI fIcon;
	private final String[] fResourceTypes;
	private boolean fDefault;
	private Size fPreferredSize;
	private String fShortLabel;

	/** The URI is relative to the server's URL; the icon may be null. */
	public ServiceDescriptor(Type type, String title, URI uri, URI icon, String[] resourceTypes) {
		fType = type;
		fTitle = title;
		fURI = uri;
		fIcon = icon;
		fResourceTypes = resourceTypes;
	}

	public Type getType() {
		return fType;
	}

	public String getTitle() {
		return fTitle;
	}

	public URI getURI() {
		return fURI;
	}

	public URI getIcon() {
		return fIcon;
	}

	public String[] getResourceTypes() {
		return fResourceTypes;
	}

	public boolean isDefault() {
		return fDefault;
	}

	public void setDefault(boolean isDefault) {
		fDefault = isDefault;
	}

	/** The preferred size of a dialog, or null. */
	public Size getPreferredSize() {
		return fPreferredSize;
	}

	public void setPreferredSize(Size size) {
		fPreferredSize = size;
	}

	public String getShortLabel() {
		return fShortLabel;
	}

	public void setShortLabel(String label) {
		fShortLabel = label;
	}
}
