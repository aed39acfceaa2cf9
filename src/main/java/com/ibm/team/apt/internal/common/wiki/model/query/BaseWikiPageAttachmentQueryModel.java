/*
 * Query model for wiki page attachments: ROOT is the shared model of the attachment item type, and
 * owner() names the owner field that filters are built on.
 */
package com.ibm.team.apt.internal.common.wiki.model.query;

import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * The query model of wiki page attachments.
 */
public interface BaseWikiPageAttachmentQueryModel {

	class WikiPageAttachmentQueryModel extends QueryModel {

		public static final WikiPageAttachmentQueryModel ROOT = new WikiPageAttachmentQueryModel(IWikiPageAttachment.ITEM_TYPE);

		public WikiPageAttachmentQueryModel(IItemType type) {
			super(type);
		}

		public QueryModel owner() {
			return field("owner"); //$NON-NLS-1$
		}
	}
}
