/*
 * Shared base for project and team area serialization: after the superclass fills the common item
 * fields, it fetches the full process area and adds a serialized reference for each member
 * contributor plus the archived flag. Subclasses call this serialize first and then add their own
 * fields to the same DTO.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.ProcessAreaItemDTO;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public abstract class ProcessAreaSerializable<T extends IProcessAreaHandle, D extends ProcessAreaItemDTO> 
extends AbstractItemUIItemSerializable<T, D> 
{

	public static final Object INCLUDE_CATEGORIES = "includeCategories"; //$NON-NLS-1$
	public static final Object TIMELINE = "timeline"; //$NON-NLS-1$
	public static final String ROOT = "rootProcessArea"; //$NON-NLS-1$

	public ProcessAreaSerializable(T target) {
		super(target);
	}
	
	@Override
	public D serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		D result = super.serialize(cx);
		IProcessArea target = (IProcessArea) cx.fetchItem((IItemHandle) fTarget);
		IContributorHandle[] members = target.getMembers();
		// Members are added in array order; an area with no members leaves the list as the
		// superclass created it.
		for (IContributorHandle contributorHandle : members) {
			result.getMembers().add(cx.getSerializer().item(contributorHandle, 2));
		}
		result.setArchived(target.isArchived());
		return result;
	}
	
}
