/*
 * Parses a slash-separated link attribute string: the link type is the text after the last slash,
 * and the target-endpoint flag is set when the text contains "target" anywhere.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;

public class LinkInfoAttribute {
	
	private static final String TARGET = "target";  //$NON-NLS-1$

	private static final int SLASH = '/';

	private WebUISerializationContext fContext;
	
	String fValue;
	
	String fLinkType;
	
	boolean fUsesTargetEndpoint;
	
	/**
	 * value must not be null, since it is searched right away.
	 */
	public LinkInfoAttribute( WebUISerializationContext context, String value ) {
		fContext= context;
		fValue= value;
		// This is a plain substring match, so "target" inside the link type also sets the flag.
		fUsesTargetEndpoint= fValue.contains( TARGET );
		int typeIndex= fValue.lastIndexOf( SLASH );
		// For example, "planning/source/com.ibm.team.workitem.linktype.parentworkitem" gives the
		// type "com.ibm.team.workitem.linktype.parentworkitem" with the flag false; a value with
		// no slash gives a null type.
		fLinkType= (typeIndex < 0) ? null : fValue.substring( typeIndex + 1 );
	}

	public LinkInfoAttribute( WebUISerializationContext context ) {
		this( context, "planning/source/com.ibm.team.workitem.linktype.parentworkitem" ); //$NON-NLS-1$
	}

	public boolean usesTargetEndpoint() {
		return fUsesTargetEndpoint;
	}
	
	public String getLinkType() {
		return fLinkType;
	}
	
	public WebUISerializationContext getContext() {
		return fContext;
	}

	@Override
	public String toString() {
		return new StringBuilder( "fLinkType:'" ).append( fLinkType ). //$NON-NLS-1$
		append( "', fUsesTargetEndpoint:'" ).append( fUsesTargetEndpoint ).append( "'" ).toString(); //$NON-NLS-1$
	}
}
