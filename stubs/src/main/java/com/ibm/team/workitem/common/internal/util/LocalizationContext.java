// Stand-in for the work item component's localization context: texts in the locale of a project area (the stand-in's default locale).
package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.util.CommonMessages;
import com.ibm.team.workitem.common.IAuditableCommon;

import org.eclipse.core.runtime.IProgressMonitor;

public class LocalizationContext {

	public static LocalizationContext createProjectAreaContext(IAuditableCommon auditableCommon, IProjectAreaHandle projectArea, IProgressMonitor monitor) {
		return new LocalizationContext();
	}

	public String getString(Class<?> owner, String bundleName, String key) {
		return CommonMessages.getString(owner, bundleName, key);
	}
}
