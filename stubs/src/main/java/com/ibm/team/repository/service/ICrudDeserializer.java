// Stand-in for the team platform's reader of the items that requests to an item URL send.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ICrudDeserializer {

	/** A new item of the type from the request, or null when none is made. */
	IItem deserializeNewItem(IItemType type, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException;

	/** A working copy of the item changed as the request says, or null when none is made. */
	IItem deserializeWorkingCopy(IItem item, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException;
}
