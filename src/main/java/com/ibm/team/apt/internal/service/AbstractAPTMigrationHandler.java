/*
 * Adds a version-window test for migration handlers, comparing dotted numeric version strings.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.repository.migration.AbstractMigrationHandler;

/**
 * Contains utility method for the {@link AbstractMigrationHandler}.
 */
public abstract class AbstractAPTMigrationHandler extends AbstractMigrationHandler {
	
	/**
	 * True only when exported version ≤ oldVersion < current version; with no exported version it
	 * is false.
	 */
	protected boolean isMigratingFrom(String oldVersion) {
		if (getVersionOfExportedData() != null) {
			if (lessEqual(getVersionOfExportedData(), oldVersion) && less(oldVersion, getCurrentVersion()))
				return true;
		}
		return false;
	}

	private boolean less(String v1, String v2) {
		return less(v1, v2, false);
	}

	private boolean lessEqual(String v1, String v2) {
		return less(v1, v2, true);
	}
	
	/**
	 * Compares numeric segments from the left, treating missing ones as 0, so 1 equals 1.0 and
	 * gives orEqual; 1.0.2 is less than 1.1.
	 */
	private boolean less(String v1, String v2, boolean orEqual) {
		int l;
        int r;
        String[] v1Segments = v1.split("\\."); //$NON-NLS-1$
        String[] v2Segments = v2.split("\\."); //$NON-NLS-1$

        int n = Math.max(v1Segments.length, v2Segments.length);
        for (int i = 0; i < n; i++) {
                l = i < v1Segments.length? Integer.valueOf(v1Segments[i]).intValue(): 0;
                r = i < v2Segments.length? Integer.valueOf(v2Segments[i]).intValue(): 0;
                
                if (l > r) return false;
                if (l < r) return true;
        }
        return orEqual;
	}

}
