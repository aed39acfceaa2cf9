// Stand-in for the work item component's item of a process configuration: an enumeration literal, or a placeholder for one.
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

import java.net.URL;

/** The sequence value (the literal's place in its enumeration) is not kept: literals keep the specification's order. */
public class ConfigurationItem implements ILiteral {

	private final IProjectAreaHandle fProjectArea;
	private final String fIdentifier;
	private final String fName;
	private final URL fIconURL;

	public ConfigurationItem(IProjectAreaHandle projectArea, String identifier, String name, URL iconURL, int sequenceValue) {
		fProjectArea = projectArea;
		fIdentifier = identifier;
		fName = name;
		fIconURL = iconURL;
	}

	public Identifier<? extends ILiteral> getIdentifier2() {
		return Identifier.create(ILiteral.class, fIdentifier);
	}

	public String getName() {
		return fName;
	}

	public URL getIconURL() {
		return fIconURL;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ConfigurationItem)) {
			return false;
		}
		ConfigurationItem item = (ConfigurationItem) other;
		return fIdentifier.equals(item.fIdentifier) && (fProjectArea == null ? item.fProjectArea == null : fProjectArea.sameItemId(item.fProjectArea));
	}

	@Override
	public int hashCode() {
		return fIdentifier.hashCode();
	}

	@Override
	public String toString() {
		return fIdentifier;
	}
}
