/*
 * Pairs a link type id with the LinkMode to query by. The two constants share the parent link type
 * and differ only in mode: TARGET for the parent lookup and SOURCE for the child lookup.
 */
package com.ibm.team.apt.internal.service.tools;

public class LinkQueryDescriptor {
	
	public static final LinkQueryDescriptor WORK_ITEM_PARENT= new LinkQueryDescriptor( "com.ibm.team.workitem.linktype.parentworkitem", LinkMode.TARGET );  //$NON-NLS-1$
	public static final LinkQueryDescriptor WORK_ITEM_CHILD= new LinkQueryDescriptor( "com.ibm.team.workitem.linktype.parentworkitem", LinkMode.SOURCE );  //$NON-NLS-1$
	
	private String fLinkType;
	private LinkMode fLinkMode;
	
	public LinkQueryDescriptor( String linkType, LinkMode linkMode ) {
		fLinkType = linkType;
		fLinkMode = linkMode;
	}

	public String getLinkType() {
		return fLinkType;
	}
	
	public LinkMode getLinkMode() {
		return fLinkMode;
	}
}
