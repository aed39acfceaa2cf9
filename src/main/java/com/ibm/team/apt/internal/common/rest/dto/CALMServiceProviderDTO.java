/*
 * A UI item for a link type: its name and id, the URL of the service document, and two flags that
 * tell whether the provider offers a creation dialog and a selection dialog.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A provider of linked resources for a link type of a project area.
 */
public interface CALMServiceProviderDTO extends UIItemDTO {

	String getLinkName();

	void setLinkName(String linkName);

	String getLinkTypeId();

	void setLinkTypeId(String linkTypeId);

	String getServiceDocumentUrl();

	void setServiceDocumentUrl(String serviceDocumentUrl);

	boolean isHasCreationDialog();

	void setHasCreationDialog(boolean hasCreationDialog);

	boolean isHasSelectionDialog();

	void setHasSelectionDialog(boolean hasSelectionDialog);
}
