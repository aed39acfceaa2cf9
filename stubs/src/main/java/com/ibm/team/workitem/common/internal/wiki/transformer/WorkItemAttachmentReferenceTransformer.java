// Stand-in for the work item component's wiki markup transformer: gives a link to a stored attachment the attachment's content type.
package com.ibm.team.workitem.common.internal.wiki.transformer;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;

import standin.ItemType;

/**
 * A reference to an item that holds stored content (an attachment) takes the content type of
 * that content; other references stay as they are.
 */
public class WorkItemAttachmentReferenceTransformer {

	private final IAuditableCommon fAuditableCommon;

	public WorkItemAttachmentReferenceTransformer(IAuditableCommon auditableCommon) {
		fAuditableCommon = auditableCommon;
	}

	public void transform(IItemReferenceDetector.Reference reference) {
		IItemHandle handle = reference.getLocation().getItemHandle();
		if (!(handle instanceof IAuditableHandle)) {
			return;
		}
		try {
			IAuditable item = fAuditableCommon.resolveAuditable((IAuditableHandle) handle, null, null);
			Object content = ItemType.of(item).get("content"); //$NON-NLS-1$
			if (content instanceof IContent) {
				reference.setContentType(((IContent) content).getContentType());
			}
		} catch (TeamRepositoryException e) {
			// a link to an item that is gone keeps no content type
		}
	}
}
