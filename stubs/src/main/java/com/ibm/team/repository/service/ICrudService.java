// Stand-in for the team platform's service behind the item URLs of a namespace: item/<namespace>/<type>/<id> (declared in plugin.xml, see standin.Oslc).
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

public interface ICrudService {

	/** The item that the location names, or null. */
	IItemHandle getItemHandle(Location location) throws TeamRepositoryException;

	ICrudSerializer getSerializer();

	ICrudDeserializer getDeserializer();

	/** Creates the item that the deserializer made; the arguments are the request's parameters. */
	IItemHandle createItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException;

	IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException;

	void deleteItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException;
}
