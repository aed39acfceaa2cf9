// Stand-in for the full-text component's index manager: optimization of the server's one index.
package com.ibm.team.fulltext.common;

import com.ibm.team.fulltext.common.service.IFullTextService;

import standin.FullText;
import standin.Server;

/**
 * While optimization is disabled, indexing leaves deleted documents in place until the next
 * optimization; optimizing is for administrators.
 */
public final class IndexManagerFactory {

	private static final IndexManagerFactory fgSoleInstance = new IndexManagerFactory();

	private IndexManagerFactory() {
	}

	public static IndexManagerFactory getSoleInstance() {
		return fgSoleInstance;
	}

	public void disableIndexOptimization() {
		index().setOptimizationEnabled(false);
	}

	public void enableIndexOptimization() {
		index().setOptimizationEnabled(true);
	}

	public void optimizeIndex() throws FulltextException {
		index().optimize();
	}

	private static FullText index() {
		return (FullText) Server.current().getService(IFullTextService.class);
	}
}
