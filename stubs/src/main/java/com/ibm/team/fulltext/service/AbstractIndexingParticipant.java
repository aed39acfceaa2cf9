// Stand-in for the full-text component's indexing participant: a component's part in keeping the index current and in answering searches.
package com.ibm.team.fulltext.service;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.Collection;

public abstract class AbstractIndexingParticipant extends AbstractService {

	/** Reports to the updater what changed between the two times (milliseconds). */
	public abstract void updateIndex(long fromTime, long untilTime, IndexUpdater updater) throws TeamRepositoryException;

	/** The current artifacts of the references this participant knows; others are left out. */
	public abstract Collection<IInformationArtifact> resolve(Collection<URIReference> references) throws TeamRepositoryException;
}
