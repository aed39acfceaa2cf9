/*
 * Migrates plan data imported from older repository versions in two phases: preSave rewrites each
 * item as it is saved, turning legacy properties into current fields, and postImport then runs
 * repository-wide work once. The phases share state through the migration data store: preSave
 * keeps the unknown properties of current iteration plan records that still carry plan notes, and
 * postImport reads them back to turn each plan's notes into an overview wiki page. The
 * read-permission helper built in start is used by both phases, so start must run first.
 * postImport also deletes duplicate shared plan modes and can rebuild the full-text index.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel;
import com.ibm.team.apt.internal.common.nucleus.query.BaseSharedPlanModeQueryModel.SharedPlanModeQueryModel;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanModeHandle;
import com.ibm.team.apt.internal.common.util.ItemQueryResults;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiServerService;
import com.ibm.team.apt.internal.common.wiki.IWikiService;
import com.ibm.team.apt.internal.service.migration.ReadPermissionMigrationHelper;
import com.ibm.team.apt.internal.service.tools.GlobalIndexingUtil;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

public class APTMigrationHandler extends AbstractAPTMigrationHandler  {
    
    /**
     * Older view mode descriptions store one of these constant names, and each constant maps it to
     * the current view mode id; valueOf matching is case-sensitive, so "tree" is rejected while
     * "Tree" becomes the tree id.
     */
    private enum ViewMode {
        Flat("com.ibm.team.apt.internal.viewmode.backlog"),
        Taskboard("com.ibm.team.apt.internal.viewmode.taskboard"),
        Tree("com.ibm.team.apt.internal.viewmode.tree");
        
        public final String id;
        
        private ViewMode(String id) {
            this.id = id;
        }
    }
    
    
    /**
     * Indexing is on unless the option reads exactly "false"; unset or any other text, such as
     * "FALSE", leaves it on. The key is PLUGIN_ID plus CREATE_INDEX_OPTION, so a System property
     * named "com.ibm.team.apt.service.behavior.postImport.createIndex" overrides the platform
     * debug option.
     */
    private boolean CREATE_INDEX = ! Boolean.FALSE.toString().equals(APTMigrationHandler.getDebugOption(PLUGIN_ID + CREATE_INDEX_OPTION));

	/** Key for the overview page */
    private static final String NLS_OVERVIEW_PAGE_NAME= "APTMigrationHandler.OverviewPageName";  //$NON-NLS-1$
	
	private static final String PLUGIN_ID = "com.ibm.team.apt.service";
	
	private static final String CREATE_INDEX_OPTION = "/behavior/postImport/createIndex";
    
	/**
	 * Built in start and used by both preSave and postImport, so it is null if either runs before
	 * start.
	 */
	private ReadPermissionMigrationHelper fPermissionMigrationHelper;

	public void start() {
		fPermissionMigrationHelper = new ReadPermissionMigrationHelper(this);
	}

	protected void initializeMapping() {
	}
	
	@Override
	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		    
	    if (isMigratingFrom("0.5") && item instanceof IIterationPlanRecord) { //$NON-NLS-1$
	        // migrate interval attribute to iteration link
	        IIterationPlanRecord iterationPlanRecord = (IIterationPlanRecord) item;
	        // The old interval reference holds the iteration's item id, so a new iteration handle
	        // is built from that id with no state id.
	        IDynamicItemHandle handle = unknownProperties.getDynamicReferencedItem("interval"); //$NON-NLS-1$
	        if (handle == null) {
	            APTServicePlugin.getDefault().log(
	                    NLS.bind(Messages.getServerString("APTMigrationHandler.IntervalPropertyNotFound"), item.getItemId().getUuidValue())); //$NON-NLS-1$
	            return null;
	        }
	        iterationPlanRecord.setIteration((IIterationHandle) IIteration.ITEM_TYPE.createItemHandle(handle.getItemId(), null));
	    }
	    
	    // Only the current state is kept, and only when plan notes exist; processPage later finds
	    // no entry for other plans and gives them an empty overview page.
	    if (isMigratingFrom("2") && item instanceof IIterationPlanRecord && isCurrent) { //$NON-NLS-1$
            // keep planNotes so that they can be moved to an overview wiki page after the import
            IMigrationDataStore dataStore = (IMigrationDataStore) getService(IMigrationDataStore.class);
            IIterationPlanRecord iterationPlanRecord = (IIterationPlanRecord) item;
            
            IHelper planNotes = unknownProperties.getReferencedHelper("planNotes"); //$NON-NLS-1$
            if (planNotes != null) {
                // Keyed by the state handle, which processPage passes back as an item handle when
                // it fetches these properties.
                dataStore.storeUnknownProperties(iterationPlanRecord.getStateHandle(), unknownProperties);
            }
        }
	    
	    if (isMigratingFrom("5") && item instanceof IIterationPlanRecord) { //$NON-NLS-1$
	        // migrate team area attribute
	        IIterationPlanRecord iterationPlanRecord = (IIterationPlanRecord) item;
	        IItemHandle handle = unknownProperties.getReferencedItem("teamArea"); //$NON-NLS-1$
	        // A missing teamArea property gives null, which also fails this instanceof test, so
	        // both cases take the log-and-return path.
	        if (!(handle instanceof ITeamAreaHandle)) {
	            APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("APTMigrationHandler.TeamAreaPropertyNotFound"), item.getItemId() //$NON-NLS-1$
	                    .getUuidValue()));
	            return null;
	        }
	        iterationPlanRecord.setOwner((ITeamAreaHandle) handle);
	    }
	    
	    if (isMigratingFrom("6") && item instanceof ISharedPlanMode) { //$NON-NLS-1$
            // migrate the view mode description
            ISharedPlanMode sharedPlanMode = (ISharedPlanMode) item;
            String newDescription = migrateViewModeDescription(sharedPlanMode.getDescription());
            
            if(newDescription == null) {
                return null;
            }
            
            sharedPlanMode.setDescription(newDescription);
        }
	    
	    // Runs for every item type, not only plan records and plan modes, and only after the
	    // rewrites above have succeeded.
	    if ( isMigratingFrom("6") ) {
	        fPermissionMigrationHelper.setUnkown(item);
	    }
	    
		return super.preSave(item, isCurrent, unknownProperties);
	}
	
	@Override
	public IStatus postImport() throws TeamRepositoryException {
		
		// The status returned at the end is this one; the later steps below never change it and
		// can only fail by throwing.
		IStatus status = super.postImport();
		
		if (isMigratingFrom("2")) { //$NON-NLS-1$
		    IMigrationDataStore dataStore = (IMigrationDataStore) getService(IMigrationDataStore.class);
		    IWikiServerService wikiService = (IWikiServerService) getService(IWikiServerService.class);
		    
		    IQueryService queryService = (IQueryService) getService(IQueryService.class);

		    
		    // Walks every iteration plan record 512 at a time, fetching each next page with the
		    // previous page's token until hasNext is false.
		    IItemQueryPage page = queryService.queryItems((IItemQuery) IItemQuery.FACTORY.newInstance(IterationPlanRecordQueryModel.ROOT),
	                   IQueryService.EMPTY_PARAMETERS, 512);
            processPage(page, dataStore, wikiService);
            
            while (page.hasNext()) {
                page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
                processPage(page, dataStore, wikiService);
            }
		    
		}
		
		if( isMigratingFrom("6") ) { //$NON-NLS-1$
		    // delete duplicate planmodes keeping the most recently modified
	        SharedPlanModeQueryModel model = SharedPlanModeQueryModel.ROOT;
	        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
	        // Newest first, so the first plan mode seen for an identifier is the most recently
	        // modified one and stays in the whitelist.
	        query.orderByDsc(model.modified());
	        // iterate the planmodes in repo
	        ItemQueryResults<ISharedPlanModeHandle> iter = new ItemQueryResults<ISharedPlanModeHandle>((IQueryService)getService(IQueryService.class), query, IQueryService.EMPTY_PARAMETERS);
	        
	        // whitelist of planmode identifiers to keep
	        Set<String> whitelist = new HashSet<String>();
	        while(iter.hasNext()) {
	            ISharedPlanMode sharedPlanMode =
	                    (ISharedPlanMode)((IRepositoryItemService)getService(IRepositoryItemService.class))
	                        .fetchItem(iter.next(), IRepositoryItemService.COMPLETE);
	            
	            String identifier = planModeIdentifier(sharedPlanMode);
	            
	            // Short-circuits on a null identifier, so a plan mode whose description cannot be
	            // parsed or lacks a planmode id is deleted as well. For identifiers A, A, B in
	            // that order, the second A is deleted and B is kept.
	            boolean added = identifier != null && whitelist.add(identifier);
	            // if added is true we added the identifier to the white list. if added is false
	            // the whitelist already contains the planmode identifier
	            if(!added) {
	                ((IRepositoryItemService)getService(IRepositoryItemService.class))
	                        .deleteItem(sharedPlanMode);
	            }
	        }
		}
				
		if ( isMigratingFrom("6") ) {
		    // Runs after the duplicate deletion, so defaults are applied only to the plan modes
		    // that survive it.
		    fPermissionMigrationHelper.setDefault(IterationPlanRecordQueryModel.ROOT, SharedPlanModeQueryModel.ROOT);
		}
	
		
		
		if ( CREATE_INDEX ) {			
			IQueryService queryService = (IQueryService) getService(IQueryService.class);
			IFullTextService fulltextService = (IFullTextService) getService(IFullTextService.class);
			IRepositoryItemService repositoryService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IContentService contentService = (IContentService) getService(IContentService.class);
			
			// Built only here, and it is handed the repository services it needs to index all
			// content.
			GlobalIndexingUtil util = new GlobalIndexingUtil(contentService, queryService, fulltextService, repositoryService);
			util.createGlobalIndex();
		}
		
		
		return status;
	}
    
    /**
     * Every record on the page gets exactly one overview page, with the stored plan notes as
     * content when preSave kept them and empty content otherwise.
     */
    private void processPage(IItemQueryPage page, IMigrationDataStore dataStore, IWikiServerService wikiService)
            throws TeamRepositoryException {
        List<IIterationPlanRecordHandle> handles = page.getItemHandles();
        for (IIterationPlanRecordHandle handle : handles) {
            IUnknownProperties unknownProperties = dataStore.fetchUnknownProperties(handle);
            IHelper planNotes = unknownProperties != null ? unknownProperties.getReferencedHelper("planNotes") : null; //$NON-NLS-1$
            if (planNotes == null) {
                // create empty page
                createPage(wikiService, handle, getOverviewPageId(wikiService, handle),
                        Messages.getServerString(NLS_OVERVIEW_PAGE_NAME), ""); //$NON-NLS-1$
                continue;
            }
            try {
                String oldContent = readContent((IContent) planNotes);
                createPage(wikiService, handle, getOverviewPageId(wikiService, handle),
                        Messages.getServerString(NLS_OVERVIEW_PAGE_NAME), oldContent);

            } catch (IOException e) {
                // Wrapped so that a failed read of the notes aborts postImport through its
                // declared exception type.
                throw new TeamRepositoryException(e);
            }
        }
    }
    
    /**
     * Tries "overview", then "overview1", "overview2" and so on, returning the first id with no
     * page for this owner; if "overview" and "overview1" exist, the result is "overview2". There
     * is no upper bound on the search.
     */
    private String getOverviewPageId(IWikiService wikiService, IItemHandle record) throws TeamRepositoryException {
        String id = "overview"; //$NON-NLS-1$
        IWikiPage page = wikiService.findPageUsingOwner(record, id);
        if (page == null) return id;
        for (int i=1;;i++) {
            String c = id+i;
            page = wikiService.findPageUsingOwner(record, c);
            if (page == null) return c;
        }
    }

    /**
     * Decodes the stored bytes with the content's own character encoding, appending up to 1024
     * chars per read until end of stream.
     */
    private String readContent(IContent content) throws IOException {
        InputStream input = fetchContent(content);
        StringBuilder result = new StringBuilder();
        try {
            InputStreamReader reader = new InputStreamReader(input, content.getCharacterEncoding());
            int read;
            char[] buffer = new char[1024];
            while ((read= reader.read(buffer)) != -1) {
                result.append(buffer, 0, read);
            }
        } finally {
            // A failure while closing is swallowed, so it cannot hide the text already read or an
            // exception thrown by the read loop.
            try {
                input.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return result.toString();
    }

    /**
     * The page gets the authenticated contributor as creator; a null title leaves the name unset
     * and null content is saved as an empty text blob. The content is stored first because the
     * page only refers to it.
     */
    private void createPage(IWikiServerService service, IItemHandle owner, String pageId, String pageTitle, String xmlContent) throws TeamRepositoryException {
        IWikiPage page = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
        page.setWikiID(pageId);
        page.setOwner(owner);
        if (pageTitle != null) {
            page.setName(pageTitle);
        }
        page.setCreator(getAuthenticatedContributor());
        
        if (xmlContent == null)
            xmlContent = "";
        
        IContent content = ((IContentService) getService(IContentService.class)).storeText(
                "text/plain", xmlContent, null);  //$NON-NLS-1$
        page.setContent(content);
       
        service.rawSaveWithAdminPermissions(page);
    }
	
	
	/**
	 * Parses the XML description, finds the first viewmode element and rewrites its definition
	 * attribute from the enum constant name to the matching id. For example definition="Taskboard"
	 * becomes "com.ibm.team.apt.internal.viewmode.taskboard". Each failure, whether the XML is
	 * invalid, the element or attribute is missing, the name is unknown or serializing fails, is
	 * logged and gives null.
	 */
	public static String migrateViewModeDescription(String description) {
	    
	    XMLMemento memento;
        try {
            memento = XMLMemento.createReadRoot(new StringReader(description));
        } catch(CoreException e) {
            APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("APTMigrationHandler.INVALID_MEMENTO"), description), e);  //$NON-NLS-1$
            
            return null;
        }
	    
        IMemento child = findChildWithName(memento, "viewmode"); //$NON-NLS-1$
        
        if(child == null) {
            
            APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("APTMigrationHandler.INVALID_NO_VIEWMODE"), memento)); //$NON-NLS-1$
            return null;
        }
        
        String value = child.getString("definition"); //$NON-NLS-1$
        if(value == null) {
            APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("APTMigrationHandler.INVALID_NO_ATTRIBUTE"), memento)); //$NON-NLS-1$
            return null;
        }
        
        ViewMode viewMode;
        try {
            // putString sits inside this try so the attribute is changed only when valueOf finds a
            // matching constant.
            viewMode = ViewMode.valueOf(value);
            child.putString("definition", viewMode.id); //$NON-NLS-1$
        } catch(IllegalArgumentException e) {
            APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("APTMigrationHandler.INVALID_UNKNOWN_VALUE"), value), e); //$NON-NLS-1$
            return null;
        }
        
        
        try {
            return memento.asXMLString();
        } catch (IOException e) {
            APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("APTMigrationHandler.INVALID_UNKNOWN_VALUE"), value), e); //$NON-NLS-1$
            return null;
        }
    }
    
    
    /**
     * Depth-first and pre-order, checking the given node itself first, so the root matches if it
     * has the type and otherwise the first match in document order is returned.
     */
    private static IMemento findChildWithName(IMemento memento, String type) {
        if(type.equals(memento.getType())) {
            return memento;
        }
        
        for(IMemento child : memento.getChildren()) {
            IMemento result = findChildWithName(child, type);
            if(result != null) {
                return result;
            }
        }
        
        return null;
    }
	
    /**
     * Returns the id attribute of the first planmode element in the description; postImport treats
     * the null returned on any parse or lookup failure as a reason to delete the plan mode.
     */
    private static String planModeIdentifier(ISharedPlanMode sharedPlanMode) {
        XMLMemento memento;
        try {
            memento = XMLMemento.createReadRoot(new StringReader(sharedPlanMode.getDescription()));
        } catch(CoreException e) {
            APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("APTMigrationHandler.INVALID_MEMENTO"), sharedPlanMode.getDescription()), e);  //$NON-NLS-1$
            
            return null;
        }
        
        IMemento child = findChildWithName(memento, "planmode"); //$NON-NLS-1$
        if(child == null) {
            APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("APTMigrationHandler.INVALID_NO_PLANMODE_ELEMENT"), memento)); //$NON-NLS-1$
            return null;
        }
        
        String value = child.getString("id"); //$NON-NLS-1$
        if(value == null) {
            APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("APTMigrationHandler.INVALID_NO_ID_ATTRIBUTE"), memento)); //$NON-NLS-1$
            return null;
        }
        
        return value;
    }
    
    /**
     * The option is a slash path; its System property form swaps each '/' for '.', and a set
     * property wins over the platform value.
     */
    private static String getDebugOption(String option) {
        // either a System property override or the platform debug option
        
        String property = option.replace('/', '.');
        String value = System.getProperty(property);
        if(value != null) {
            return value;
        }
        
        return Platform.getDebugOption(option);
    }

}
