/*
 * Describes one link as a UI item: a link type string and, for each of its two ends, the item,
 * URI, comment and icon URL as separate string properties.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A link with both of its ends.
 */
public interface LinkDTO extends UIItemDTO {

	String getLinkType();

	void setLinkType(String linkType);

	/**
	 * Source and target properties are independent accessor pairs; the interface itself ties no
	 * rule between an end's item and its URI.
	 */
	String getSourceItem();

	void setSourceItem(String sourceItem);

	String getSourceUri();

	void setSourceUri(String sourceUri);

	String getSourceComment();

	void setSourceComment(String sourceComment);

	String getSourceIconUrl();

	void setSourceIconUrl(String sourceIconUrl);

	String getTargetItem();

	void setTargetItem(String targetItem);

	String getTargetUri();

	void setTargetUri(String targetUri);

	String getTargetComment();

	void setTargetComment(String targetComment);

	String getTargetIconUrl();

	void setTargetIconUrl(String targetIconUrl);
}
