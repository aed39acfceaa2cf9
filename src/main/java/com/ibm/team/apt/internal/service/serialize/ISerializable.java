package com.ibm.team.apt.internal.service.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * An item that can be serialized. Implementations provide the methods to
 * return the unique id of the item in the repository as well as get the
 * serialized representation of the item.
 * 
 * @param <T>
 *            the id type, may be any more-or-less arbitrary object.
 * @param <D>
 *            the document type that the item will be serialized into
 * @param <C>
 * 			  the type of the ISerializationContext
 */
public interface ISerializable<T,D,C extends ISerializationContext<?>> {
	
	/**
	 * Returns a string value of the item id.
	 * 
	 * @return the item id as a string.
	 */
	String getItemId();

	/**
	 * Returns the string id of the state.
	 * @return the id of the state
	 */
	String getStateId();
	
	/**
	 * Gets the type of the item being serialized.
	 * 
	 * @return the item type.
	 */
	ItemType getItemType();
    
	/**
	 * Gets a serialized representation of the item.
	 * 
	 * @param context
	 *            the context in which this document is to be serialized.
	 * @return an appropriately serialized representation of the item. 
	 * @throws TeamRepositoryException 
	 *             if any exceptions occur
	 * 
	 */
	D serialize(C context)
			throws TeamRepositoryException;
}
