/*
 * Names the one mode that the item map and item set constructors take.
 */
package com.ibm.team.apt.internal.common.util;

public enum CMode {
	CURRENT_HANDLEONLY
}
