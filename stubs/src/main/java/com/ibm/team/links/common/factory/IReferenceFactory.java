// Stand-in for the links component's factory of item and URI references.
package com.ibm.team.links.common.factory;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.common.IItemHandle;

import java.net.URI;

public interface IReferenceFactory {

	IReferenceFactory INSTANCE = new standin.Links.References();

	IItemReference createReferenceToItem(IItemHandle item);

	IURIReference createReferenceFromURI(URI uri);
}
