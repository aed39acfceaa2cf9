/*
 * A UI item that also carries the page's wiki id and its source, both as strings.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A wiki page attached to a plan, with its source.
 */
public interface AttachedPageDTO extends UIItemDTO {

	String getWikiId();

	void setWikiId(String wikiId);

	String getWikiSource();

	void setWikiSource(String wikiSource);
}
