// Stand-in for the process component's query model of process areas (project and team areas).
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributor;

import standin.ItemType;
import standin.QueryModel;

public interface BaseProcessAreaQueryModel {

	final class ProcessAreaQueryModel extends QueryModel {

		/** Matches project areas and team areas: both item interfaces extend IProcessArea. */
		public static final ProcessAreaQueryModel ROOT = new ProcessAreaQueryModel();

		private ProcessAreaQueryModel() {
			super(ItemType.create("ProcessArea", "com.ibm.team.process", IProcessArea.class, IProcessAreaHandle.class)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** The members of the area. */
		public QueryModel contributors() {
			return reference("members", new QueryModel(IContributor.ITEM_TYPE)); //$NON-NLS-1$
		}

		public QueryModel archived() {
			return field("archived"); //$NON-NLS-1$
		}
	}
}
