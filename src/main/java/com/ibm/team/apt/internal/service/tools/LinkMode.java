/*
 * Names the end of a link a query starts from; getKey returns the opposite end, the target for
 * SOURCE and the source for TARGET.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.Assert;

public enum LinkMode {
	SOURCE,
	TARGET;
	
	public IWorkItemHandle getKey( LinkInfo relationship ) {
		switch( this ) {
		case SOURCE:
			return relationship.getTarget();
		case TARGET:
			return relationship.getSource();
		default:
			Assert.isTrue( false );
			return null;
		}
	}
}
