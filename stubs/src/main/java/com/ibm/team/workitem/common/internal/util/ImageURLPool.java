// Stand-in for the work item component's pool of images: the overlays that the image content service lays on icons.
package com.ibm.team.workitem.common.internal.util;

public final class ImageURLPool {

	/** The overlay of a closed work item. */
	public static final String WORKITEM_COMPLETE_OVR = "ovr16/complete"; //$NON-NLS-1$

	/** The overlay of a work item in progress. */
	public static final String WORKITEM_IN_PROGRESS_OVR = "ovr16/in_progress"; //$NON-NLS-1$

	private ImageURLPool() {
	}
}
