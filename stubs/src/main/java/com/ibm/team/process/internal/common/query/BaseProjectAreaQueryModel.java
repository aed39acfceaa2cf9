// Stand-in for the process component's query model of project areas.
package com.ibm.team.process.internal.common.query;

import com.ibm.team.process.common.IProjectArea;

import standin.QueryModel;

public interface BaseProjectAreaQueryModel {

	final class ProjectAreaQueryModel extends QueryModel {

		public static final ProjectAreaQueryModel ROOT = new ProjectAreaQueryModel();

		private ProjectAreaQueryModel() {
			super(IProjectArea.ITEM_TYPE);
		}
	}
}
