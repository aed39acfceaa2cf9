// Stand-in for the work item component's service of composed images: where an overlay goes on an icon.
package com.ibm.team.workitem.common.internal.model;

public interface IImageContentService {

	enum OverlayPosition {
		BOTTOM_LEFT
	}
}
