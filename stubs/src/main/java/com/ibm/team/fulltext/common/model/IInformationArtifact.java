// Stand-in for the full-text component's indexed document: what it is, its title and text, and where it belongs.
package com.ibm.team.fulltext.common.model;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public interface IInformationArtifact {

	/** What the artifact stands for: its name, details, type and URI. */
	URIReference getReference();

	String getTitle();

	/** The text to index. */
	String getText() throws TeamRepositoryException;

	/** What the artifact belongs to, or null. */
	URIReference getContainer();

	/** The id of the context that governs who may read it, or null. */
	UUID getContext();

	UUID getContainerContext();

	UUID getOwner();

	/** When it was last modified, in milliseconds. */
	long getModified();
}
