/*
 * Adjusts wiki data during repository migration, depending on the version the data is migrated
 * from. start creates a read-permission helper bound to this handler; preSave changes each item
 * before it is saved, and postImport applies defaults once all items are in. Data from version "1"
 * gets wiki page version "1.0". Data from VER_3 has each item's read permission marked unknown,
 * and afterwards defaults are set for wiki pages and attachments. start must run before either
 * method uses the helper.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.internal.common.wiki.model.WikiPage;
import com.ibm.team.apt.internal.common.wiki.model.query.BaseWikiPageAttachmentQueryModel;
import com.ibm.team.apt.internal.common.wiki.model.query.BaseWikiPageQueryModel;
import com.ibm.team.apt.internal.service.migration.ReadPermissionMigrationHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

import org.eclipse.core.runtime.IStatus;

public class WikiMigrationHandler extends AbstractAPTMigrationHandler {

	/**
	 * Oldest version supported. Version of something that can be migrated
	 */
	static final String VER_3 = "3"; //$NON-NLS-1$
	
	/**
	 * Current version supported. Version data is exported as
	 */
	static final String VER_4 = "4"; //$NON-NLS-1$
	
	/**
	 * Created in start and used only when migrating from VER_3.
	 */
	private ReadPermissionMigrationHelper fPermissionMigrationHelper;
	
	@Override
	public void start() {
		fPermissionMigrationHelper = new ReadPermissionMigrationHelper(this);
	}
	
	/**
	 * No mappings are registered for this handler.
	 */
	protected void initializeMapping() {
	}
	
	@Override
	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		// "1" is checked separately from VER_3; both checks are independent, so the base preSave
		// always runs last.
		if(isMigratingFrom("1")) { //$NON-NLS-1$
			if(item instanceof WikiPage) {
				WikiPage wikiPage = (WikiPage)item;
				wikiPage.setVersion("1.0"); //$NON-NLS-1$
			}			
		}
		
		// Marks the item's read permission unknown so that postImport can later replace it with
		// the default.
		if (isMigratingFrom(VER_3)) {
			fPermissionMigrationHelper.setUnkown(item);	
		}

		return super.preSave(item,isCurrent, unknownProperties);
	}
	

	
	@Override
	public IStatus postImport() throws TeamRepositoryException {
		if (isMigratingFrom(VER_3)) {
			// Applies the default read permission across the wiki page and wiki page attachment
			// query roots.
			fPermissionMigrationHelper.setDefault(BaseWikiPageQueryModel.WikiPageQueryModel.ROOT, BaseWikiPageAttachmentQueryModel.WikiPageAttachmentQueryModel.ROOT);
		}
		return super.postImport();
	}
}
