/*
 * Ties a fixed catalogue of status codes to Eclipse Status objects: each Codes constant carries a
 * severity and a numeric id, the constructors pass both to Status under one fixed plug-in id, and
 * getMessage puts a tag built from the code in front of the text.
 */
package com.ibm.team.apt.internal.service;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class APTServiceStatus extends Status {

	/**
	 * Each constant pairs an IStatus severity with an id; the id feeds both the Status code and
	 * the message tag.
	 */
	public static enum Codes {
		Verifier_PLAN_NAME_EMPTY			(IStatus.WARNING,	1000),
		Verifier_PLAN_NO_OVERVIEW_PAGE		(IStatus.WARNING,	1001),
		Verifier_WIKI_PAGE_NO_OWNER			(IStatus.ERROR,		1002),
		Verifier_IGNORE_LEVEL_PARAMETER		(IStatus.INFO,		1003),
		Verifier_PERFORM_SOLID_VERIFICATION	(IStatus.INFO,	    1004),
		Verifier_PLAN_NOT_TWO_STATES		(IStatus.ERROR,     1005),
		Verifier_PLAN_NOT_TWO_ATTACHED_PAGES(IStatus.ERROR, 	1006),
        Verifier_PLAN_PAGE_WRONG_WIKI_ID    (IStatus.ERROR,     1007),
        Verifier_PLAN_PAGE_WRONG_CONTENT (IStatus.ERROR, 1008),
        
        Migration_IntervalPropertyNotFound (IStatus.ERROR, 1009),
        
        FullTextIndex_PlanNotFound (IStatus.INFO, 1010),
        
        PlanResolver_DuplicateLinkFound (IStatus.ERROR, 1011),
        PlanResolver_TwoDifferentParentLinks (IStatus.ERROR, 1012),

        PlanRestService_FailedToResolveVariable (IStatus.ERROR, 1013),
        PlanRestService_FailedToRetrieveLabel (IStatus.ERROR, 1014),
        PlanRestService_FailedToTranslateItemLink (IStatus.ERROR, 1015),
        Migration_TeamAreaPropertyNotFound (IStatus.ERROR, 1016),
        Migration_SharedPlanModeInvalid (IStatus.ERROR, 1017),
        Migration_NoContextIdFound(IStatus.ERROR, 1018),
        /**
         * With severity -1 this constant matches no case in getMessage, so its tag gets no
         * severity letter.
         */
        __SENTINEL(-1, -1);
		
		private final int fSeverity;
		private final int fId;
		private Codes(int severity, int id) {
			fSeverity= severity;
			fId= id;
		}
		
		public int getSeverity() {
			return fSeverity;
		}
		
		public int getId() {
			return fId;
		}
	}
	
	
	/**
	 * Kept so getMessage can rebuild the tag; both constructors set it from the code they receive.
	 */
	private Codes fCode;

	
	public APTServiceStatus(Codes code, String message, Throwable exception) {
		super(code.getSeverity(), "com.ibm.team.apt.service", code.getId(), message, exception); //$NON-NLS-1$
		fCode= code;
	}
	
	public APTServiceStatus(Codes code, String message) {
		super(code.getSeverity(), "com.ibm.team.apt.service", code.getId(), message, null); //$NON-NLS-1$
		fCode= code;
	}
	
	@Override
	public String getMessage() {
		if (fCode == null) {
			return super.getMessage();
		}
		// The tag is the prefix, the id and a severity letter, then a space and the base message;
		// for example Verifier_PLAN_NAME_EMPTY with message "Name missing" yields "CRRTC1000W Name
		// missing".
		StringBuilder builder= new StringBuilder("CRRTC"); //$NON-NLS-1$
		builder.append(fCode.getId());
		switch (fCode.getSeverity()) {
		case IStatus.ERROR:
			builder.append('E');
			break;
		case IStatus.WARNING:
			builder.append('W');
			break;
		case IStatus.INFO:
			builder.append('I');
			break;
		}
		builder.append(' ');
		builder.append(super.getMessage());
		
		return builder.toString();
	}
}
