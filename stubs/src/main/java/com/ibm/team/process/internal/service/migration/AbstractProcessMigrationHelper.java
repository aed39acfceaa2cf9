// Stand-in for the process component's base class of a component's process specification migration.
package com.ibm.team.process.internal.service.migration;

public abstract class AbstractProcessMigrationHelper {

	/**
	 * The specification migrated from the exported version to the current one; originalXml is the
	 * text before any helper changed it. This base changes nothing.
	 */
	public String migrateSpecification(String xml, String originalXml, String exportedSpecVersion, String currentSpecVersion) {
		return xml;
	}

	/** The ids of team operations whose configuration the migration removes; this base none. */
	public String[] getTeamOperationsToRemove(String exportedSpecVersion, String currentSpecVersion) {
		return new String[0];
	}

	/** The first line delimiter of the text, or the system's when it has none. */
	protected String getNewLine(String xml) {
		for (int i = 0; i < xml.length(); i++) {
			char c = xml.charAt(i);
			if (c == '\n') {
				return "\n"; //$NON-NLS-1$
			}
			if (c == '\r') {
				return xml.startsWith("\r\n", i) ? "\r\n" : "\r"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return System.lineSeparator();
	}
}
