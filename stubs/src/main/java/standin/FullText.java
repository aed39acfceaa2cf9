// Stand-in for the team server's full-text index: artifacts kept in memory, searched by words, kept current by the indexing participants.
package standin;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.NoPermissionException;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.fulltext.service.AbstractIndexingParticipant;
import com.ibm.team.fulltext.service.IndexUpdater;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.migration.textindex.AbstractTextIndexer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * One document per reference (type and URI). A delete marks the document; it leaves the index
 * when the index is optimized, which indexing asks for unless optimization is disabled. Indexing
 * participants (extension point {@link #PARTICIPANTS_POINT}) and text indexers
 * ({@link #TEXT_INDEXERS_POINT}), each element naming its <code>class</code>, are made once.
 */
public final class FullText implements IFullTextService {

	public static final String PARTICIPANTS_POINT = "com.ibm.team.fulltext.service.indexingParticipants"; //$NON-NLS-1$
	public static final String TEXT_INDEXERS_POINT = "com.ibm.team.repository.migration.textIndexers"; //$NON-NLS-1$

	private static final class Document {
		final IInformationArtifact fArtifact;
		final Set<String> fWords;
		boolean fDeleted;

		Document(IInformationArtifact artifact, Set<String> words) {
			fArtifact = artifact;
			fWords = words;
		}
	}

	private final Map<String, Document> fDocuments = new LinkedHashMap<String, Document>();
	private boolean fOptimizationEnabled = true;
	/** The end of the time the participants last reported on; the first update covers all time. */
	private long fLastUpdate;

	public void index(List<IInformationArtifact> artifacts, boolean optimize) throws TeamRepositoryException {
		for (IInformationArtifact artifact : artifacts) {
			URIReference reference = artifact.getReference();
			Set<String> words = words(artifact.getTitle());
			words.addAll(words(reference.getName()));
			words.addAll(words(artifact.getText()));
			synchronized (this) {
				fDocuments.put(key(reference), new Document(artifact, words));
			}
		}
		synchronized (this) {
			if (optimize && fOptimizationEnabled) {
				purge();
			}
		}
	}

	public synchronized void delete(URIReference reference, IProgressMonitor monitor) {
		Document document = fDocuments.get(key(reference));
		if (document != null) {
			document.fDeleted = true;
		}
	}

	private static String key(URIReference reference) {
		return reference.getType() + ' ' + reference.getURI();
	}

	private static Set<String> words(String text) {
		Set<String> words = new HashSet<String>();
		if (text != null) {
			words.addAll(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))); //$NON-NLS-1$
			words.remove(""); //$NON-NLS-1$
		}
		return words;
	}

	private void purge() {
		for (Iterator<Document> documents = fDocuments.values().iterator(); documents.hasNext();) {
			if (documents.next().fDeleted) {
				documents.remove();
			}
		}
	}

	public synchronized void setOptimizationEnabled(boolean enabled) {
		fOptimizationEnabled = enabled;
	}

	/** Drops the deleted documents; only administrators may. */
	public void optimize() throws NoPermissionException {
		try {
			Server.current().getService(IPermissionService.class).assertPermission("JazzAdmins"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			throw new NoPermissionException(e.getMessage());
		}
		synchronized (this) {
			purge();
		}
	}

	/**
	 * <code>GET /fulltext/search?q=words</code>: the documents that hold every word of the query,
	 * in their title, name or text, as the participants resolve them now (a document that no
	 * participant resolves, or whose item is gone, is left out): name, details, type, uri, title,
	 * container, context, containerContext, owner, modified.
	 */
	public void search(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Set<String> query = words(request.getParameter("q")); //$NON-NLS-1$
		List<URIReference> hits = new ArrayList<URIReference>();
		synchronized (this) {
			for (Document document : fDocuments.values()) {
				if (!query.isEmpty() && !document.fDeleted && document.fWords.containsAll(query)) {
					hits.add(document.fArtifact.getReference());
				}
			}
		}
		try {
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			for (URIReference hit : hits) {
				for (AbstractIndexingParticipant participant : Extensions.instances(PARTICIPANTS_POINT, AbstractIndexingParticipant.class)) {
					try {
						for (IInformationArtifact artifact : participant.resolve(Collections.singletonList(hit))) {
							result.add(json(artifact));
						}
					} catch (ItemNotFoundException e) {
						// gone since it was indexed: the next update removes it
					}
				}
			}
			Host.writeJSON(response, result);
		} catch (TeamRepositoryException | RuntimeException e) {
			Host.sendError(response, e);
		}
	}

	private static Map<String, Object> json(IInformationArtifact artifact) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		URIReference reference = artifact.getReference();
		result.put("name", reference.getName()); //$NON-NLS-1$
		result.put("details", reference.getDetails()); //$NON-NLS-1$
		result.put("type", reference.getType()); //$NON-NLS-1$
		result.put("uri", String.valueOf(reference.getURI())); //$NON-NLS-1$
		result.put("title", artifact.getTitle()); //$NON-NLS-1$
		result.put("container", artifact.getContainer() == null ? null : artifact.getContainer().getName()); //$NON-NLS-1$
		result.put("context", artifact.getContext() == null ? null : artifact.getContext().getUuidValue()); //$NON-NLS-1$
		result.put("containerContext", artifact.getContainerContext() == null ? null : artifact.getContainerContext().getUuidValue()); //$NON-NLS-1$
		result.put("owner", artifact.getOwner() == null ? null : artifact.getOwner().getUuidValue()); //$NON-NLS-1$
		result.put("modified", Long.valueOf(artifact.getModified())); //$NON-NLS-1$
		return result;
	}

	/**
	 * <code>POST /fulltext/update</code>: each participant reports what changed since the last
	 * update; answers the time span (from, until) and the URIs of the documents updated and deleted.
	 */
	public void update(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			long from;
			long until = System.currentTimeMillis();
			synchronized (this) {
				from = fLastUpdate;
			}
			final List<String> updated = new ArrayList<String>();
			final List<String> deleted = new ArrayList<String>();
			IndexUpdater updater = new IndexUpdater(this) {
				@Override
				public void update(IInformationArtifact artifact) throws TeamRepositoryException {
					super.update(artifact);
					updated.add(String.valueOf(artifact.getReference().getURI()));
				}

				@Override
				public void delete(URIReference reference, IProgressMonitor monitor) throws TeamRepositoryException {
					super.delete(reference, monitor);
					deleted.add(String.valueOf(reference.getURI()));
				}
			};
			for (AbstractIndexingParticipant participant : Extensions.instances(PARTICIPANTS_POINT, AbstractIndexingParticipant.class)) {
				participant.updateIndex(from, until, updater);
			}
			synchronized (this) {
				fLastUpdate = until;
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("from", Long.valueOf(from)); //$NON-NLS-1$
			result.put("until", Long.valueOf(until)); //$NON-NLS-1$
			result.put("updated", updated); //$NON-NLS-1$
			result.put("deleted", deleted); //$NON-NLS-1$
			Host.writeJSON(response, result);
		} catch (TeamRepositoryException | RuntimeException e) {
			Host.sendError(response, e);
		}
	}

	/**
	 * <code>POST /fulltext/rebuild</code>: each text indexer prepares, the index is emptied, each
	 * indexer rebuilds its part; answers the status of each step by indexer class.
	 */
	public void rebuild(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			List<AbstractTextIndexer> indexers = Extensions.instances(TEXT_INDEXERS_POINT, AbstractTextIndexer.class);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (AbstractTextIndexer indexer : indexers) {
				result.put(indexer.getClass().getName() + ".pre", status(indexer.preRebuildTextIndex())); //$NON-NLS-1$
			}
			synchronized (this) {
				fDocuments.clear();
			}
			for (AbstractTextIndexer indexer : indexers) {
				result.put(indexer.getClass().getName(), status(indexer.rebuildTextIndex()));
			}
			Host.writeJSON(response, result);
		} catch (TeamRepositoryException | RuntimeException e) {
			Host.sendError(response, e);
		}
	}

	private static String status(IStatus status) {
		return status.isOK() ? "OK" : status.getSeverity() + ": " + status.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
