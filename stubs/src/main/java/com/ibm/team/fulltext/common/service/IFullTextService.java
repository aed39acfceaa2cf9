// Stand-in for the full-text component's index service: artifacts in, by reference out.
package com.ibm.team.fulltext.common.service;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IFullTextService {

	/** Indexes the artifacts, replacing what the index holds for their references; optimizes after them when asked. */
	void index(List<IInformationArtifact> artifacts, boolean optimize) throws TeamRepositoryException;

	/** Removes the artifact of the reference's type and URI. */
	void delete(URIReference reference, IProgressMonitor monitor) throws TeamRepositoryException;
}
