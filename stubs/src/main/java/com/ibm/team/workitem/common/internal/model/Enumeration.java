// Stand-in for the work item component's enumeration of a process specification: <enumeration id default><literal id name icon archived/>...</enumeration>.
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the enumeration element's literal children in order into two lists, the second leaving out
 * archived ones; a lookup scans them by identifier and gives null when none matches.
 */
public final class Enumeration implements IEnumeration<ILiteral> {

	private final List<ILiteral> fLiterals = new ArrayList<ILiteral>();
	private final List<ILiteral> fActiveLiterals = new ArrayList<ILiteral>();
	private final String fDefault;

	public Enumeration(IProjectAreaHandle projectArea, IProcessConfigurationElement enumeration) {
		fDefault = enumeration.getAttribute("default"); //$NON-NLS-1$
		for (IProcessConfigurationElement literal : enumeration.getChildren()) {
			if (literal.getName().equals("literal")) { //$NON-NLS-1$
				ILiteral item = new ConfigurationItem(projectArea, literal.getAttribute("id"), literal.getAttribute("name"), url(literal.getAttribute("icon")), fLiterals.size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				fLiterals.add(item);
				if (!Boolean.parseBoolean(literal.getAttribute("archived"))) { //$NON-NLS-1$
					fActiveLiterals.add(item);
				}
			}
		}
	}

	/** The URL a specification names, or null. */
	public static URL url(String text) {
		try {
			return text == null ? null : new URL(text);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public ILiteral findEnumerationLiteral(Identifier<? extends ILiteral> identifier) {
		for (ILiteral literal : fLiterals) {
			if (literal.getIdentifier2().equals(identifier)) {
				return literal;
			}
		}
		return null;
	}

	/** The literal the specification names as the default, or null. */
	public ILiteral findDefaultEnumerationLiteral() {
		return fDefault == null ? null : findEnumerationLiteral(Identifier.create(ILiteral.class, fDefault));
	}

	public List<ILiteral> getEnumerationLiterals() {
		return fLiterals;
	}

	public List<ILiteral> getEnumerationLiterals(boolean includeArchived) {
		return includeArchived ? fLiterals : fActiveLiterals;
	}
}
