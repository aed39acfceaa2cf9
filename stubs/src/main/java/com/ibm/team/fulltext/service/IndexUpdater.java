// Stand-in for the full-text component's updater that an indexing participant reports its changes to.
package com.ibm.team.fulltext.service;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

public class IndexUpdater {

	private final IFullTextService fService;

	public IndexUpdater(IFullTextService service) {
		fService = service;
	}

	/** The artifact changed: index it again. */
	public void update(IInformationArtifact artifact) throws TeamRepositoryException {
		fService.index(Collections.singletonList(artifact), false);
	}

	/** The artifact of the reference is gone. */
	public void delete(URIReference reference, IProgressMonitor monitor) throws TeamRepositoryException {
		fService.delete(reference, monitor);
	}
}
