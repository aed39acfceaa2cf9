/*
 * A UI item for a contributor: the user id, the email address and the photo URL as strings, and an
 * archived flag.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A contributor.
 */
public interface ContributorDTO extends UIItemDTO {

	String getUserId();

	void setUserId(String userId);

	String getEmailAddress();

	void setEmailAddress(String emailAddress);

	String getPhotoURL();

	void setPhotoURL(String photoURL);

	boolean isArchived();

	void setArchived(boolean archived);
}
