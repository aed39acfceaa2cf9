// Stand-in for the team platform's writer of the answers of an item URL.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ICrudSerializer {

	void serializeItem(HttpServletRequest request, HttpServletResponse response, Location location, IItem item) throws IOException;

	void serializeItems(HttpServletRequest request, HttpServletResponse response, Location location, List<IItem> items) throws IOException;

	/** Writes the failure; a null status is taken from the failure. */
	void serializeError(HttpServletRequest request, HttpServletResponse response, Throwable failure, Integer status) throws IOException;
}
