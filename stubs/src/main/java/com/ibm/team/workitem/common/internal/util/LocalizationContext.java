// Stand-in for the work item component's localization context: texts in the locale of a project area.
package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.repository.common.util.CommonMessages;

public class LocalizationContext {

	public String getString(Class<?> owner, String bundleName, String key) {
		return CommonMessages.getString(owner, bundleName, key);
	}
}
