/*
 * Query model for wiki pages: the shared ROOT of the page item type offers the owner, the wiki id
 * and the modification time as fields for filters and ordering, the wiki id under the property
 * name IWikiPage declares.
 */
package com.ibm.team.apt.internal.common.wiki.model.query;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * The query model of wiki pages.
 */
public interface BaseWikiPageQueryModel {

	class WikiPageQueryModel extends QueryModel {

		public static final WikiPageQueryModel ROOT = new WikiPageQueryModel(IWikiPage.ITEM_TYPE);

		public WikiPageQueryModel(IItemType type) {
			super(type);
		}

		public QueryModel owner() {
			return field("owner"); //$NON-NLS-1$
		}

		public QueryModel wikiID() {
			return field(IWikiPage.WIKI_ID_PROPERTY);
		}

		public QueryModel modified() {
			return field("modified"); //$NON-NLS-1$
		}
	}
}
