// Stand-in for the work item component's query model of relations: a relation is a link, from the item its source references to the item its target references.
package com.ibm.team.workitem.common.internal.linkClosure.query;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;

import standin.QueryModel;

/**
 * The relations are the links themselves: each link gives the relation of its two items, links
 * are not followed further.
 */
public interface BaseRelationQueryModel {

	final class RelationQueryModel extends QueryModel {

		public static final RelationQueryModel ROOT = new RelationQueryModel();

		private RelationQueryModel() {
			super(ILink.ITEM_TYPE);
		}

		/** The item that the link's source references. */
		public QueryModel source() {
			return step("source", link -> referencedItem(((ILink) link).getSourceRef()), new QueryModel(null)); //$NON-NLS-1$
		}

		/** The item that the link's target references. */
		public QueryModel target() {
			return step("target", link -> referencedItem(((ILink) link).getTargetRef()), new QueryModel(null)); //$NON-NLS-1$
		}

		/** The link type id. */
		public QueryModel name() {
			return step("name", link -> ((ILink) link).getLinkTypeId(), new QueryModel(null)); //$NON-NLS-1$
		}

		private static Object referencedItem(IReference reference) {
			return reference != null && reference.isItemReference() ? ((IItemReference) reference).getReferencedItem() : null;
		}
	}
}
