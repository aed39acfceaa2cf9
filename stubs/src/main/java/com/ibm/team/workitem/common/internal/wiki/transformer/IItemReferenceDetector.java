// Stand-in for the work item component's wiki markup transformer: what tells which links of a text point to items.
package com.ibm.team.workitem.common.internal.wiki.transformer;

import com.ibm.team.repository.common.Location;

public interface IItemReferenceDetector {

	/** The reference of a link's target, or null when the target is no item this detector reports. */
	Reference detect(String link);

	/** A link to an item: the item's location and the content type the link renders as. */
	class Reference {

		private final Location fLocation;
		private String fContentType;

		public Reference(Location location) {
			fLocation = location;
		}

		public Location getLocation() {
			return fLocation;
		}

		/** The content type of what the link points to; null when not known. */
		public String getContentType() {
			return fContentType;
		}

		public void setContentType(String contentType) {
			fContentType = contentType;
		}
	}
}
