// Stand-in for the links component's query model of links: type id (name), archived flag and the two end references.
package com.ibm.team.links.internal.links.query;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;

import standin.QueryModel;

public interface BaseAuditableLinkQueryModel {

	final class AuditableLinkQueryModel extends QueryModel {

		public static final AuditableLinkQueryModel ROOT = new AuditableLinkQueryModel();

		private AuditableLinkQueryModel() {
			super(ILink.ITEM_TYPE);
		}

		/** The link type id. */
		public QueryModel name() {
			return field("linkTypeId"); //$NON-NLS-1$
		}

		/** A missing value is false. */
		public QueryModel archived() {
			return field("archived"); //$NON-NLS-1$
		}

		public ReferenceQueryModel sourceRef() {
			return reference("sourceRef", new ReferenceQueryModel()); //$NON-NLS-1$
		}

		public ReferenceQueryModel targetRef() {
			return reference("targetRef", new ReferenceQueryModel()); //$NON-NLS-1$
		}
	}

	/** One end of a link. */
	final class ReferenceQueryModel extends QueryModel {

		ReferenceQueryModel() {
			super(null);
		}

		/** The item that the end references; none for a URI. */
		public QueryModel referencedItem() {
			return step("referencedItem", reference -> reference instanceof IItemReference ? ((IItemReference) reference).getReferencedItem() : null, new QueryModel(null)); //$NON-NLS-1$
		}
	}
}
