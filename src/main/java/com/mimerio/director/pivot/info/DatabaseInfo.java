/*
 * Wraps a DatabaseObject for a Pivot tree and its property dialogs. loadTree builds this
 * database's node from a BXML template, and each get method fetches one kind of child object
 * through obj and wraps it. The matching load method rebuilds that folder's tree nodes from the
 * result. Each child list is null until its first fetch, and every get/load pair gates its work on
 * that null state XORed with the reload flag. loadTree must run first, because the icon methods
 * use branch and the load methods use the BXML-bound folder branches. The annotated getters,
 * together with the nested InfoDbInfo class, supply the rows of the property grid pages that
 * addPropertyGridPages assembles.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.PropertySortOrder;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogPropertyGridPage;
import com.mimerio.director.pivot.dialogs.GenericDialogTableViewPage;
import com.mimerio.object.ClusterDumpHistoryObject;
import com.mimerio.object.DatabaseAccessAttribute;
import com.mimerio.object.DatabaseExtentSummaryObject;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.DatabaseService;
import com.mimerio.object.DbAccessGranteeObject;
import com.mimerio.object.DbEventObject;
import com.mimerio.object.DumpCheckpointHistoryObject;
import com.mimerio.object.ExtentObject;
import com.mimerio.object.InfoDbObject;
import com.mimerio.object.IngresProductCatalog;
import com.mimerio.object.JournalCheckpointHistoryObject;
import com.mimerio.object.JournalDumpHistoryObject;
import com.mimerio.object.OwnerObject;
import com.mimerio.object.Privilege;
import com.mimerio.object.ProcedureObject;
import com.mimerio.object.SecurityAlarmObject;
import com.mimerio.object.SequenceObject;
import com.mimerio.object.SynonymObject;
import com.mimerio.object.TableObject;
import com.mimerio.object.UserObject;
import com.mimerio.object.ViewObject;
import com.mimerio.util.Intl;

import java.util.EnumSet;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.media.Image;

/**
 * Each child-object kind gets a TreeBranch folder and a list of wrappers, and a list field set to
 * null marks that kind as not fetched yet.
 */
public class DatabaseInfo extends Info<DatabaseObject>
{
    /**
     * Root node of this database in the tree, assigned by loadTree; setIcon and getIcon read it
     * directly, so calling either before loadTree throws NullPointerException.
     */
    public TreeBranch branch;
	
	// User Tables Sub-folder -- created when the database is loaded.
    @BXML
	public TreeBranch usertables;
	
	/**
	 * Unlike usertables, this folder is emptied completely on every table load, so nothing placed
	 * in it survives a reload.
	 */
	@BXML
	public TreeBranch systables;
	
	/**
	 * Null means tables were never fetched. getTables replaces both lists with new empty ones on
	 * each fetch, so after any fetch they are non-null and later plain loads skip the fetch.
	 */
	public ArrayList<TableInfo> tablesList = null;
    public ArrayList<TableInfo> systablesList = null;
	
	@BXML
	public TreeBranch userviews;
	
	@BXML
	public TreeBranch sysviews;
    
    public ArrayList<ViewInfo> viewsList = null;
	public ArrayList<ViewInfo> sysviewsList = null;
    
	@BXML
	public TreeBranch grantees;
	
	/**
	 * Filled alongside obj.granteesList by getGrantees; null here is what lets loadGrantees tell a
	 * first load from a repeated one.
	 */
	public ArrayList<DbAccessGranteeInfo> granteesList = null;
	
	@BXML
	public TreeBranch alarms;
	
	/**
	 * Same null-means-unfetched rule as the other lists; loadAlarms rebuilds the alarms folder
	 * from it.
	 */
	public ArrayList<SecurityAlarmInfo> alarmsList = null;
	
	@BXML
	public TreeBranch procedures;

	/**
	 * Emptied completely by loadProcedures, while the procedures folder keeps its first child.
	 */
	@BXML
	public TreeBranch sysprocedures;

    // procedures
    public ArrayList<ProcedureInfo> sysproceduresList = null;
	/**
	 * Both procedure lists are replaced together in getProcedures, but only this one is tested in
	 * the guard, so sysproceduresList is never checked on its own.
	 */
	public ArrayList<ProcedureInfo> proceduresList = null;

	@BXML
	public TreeBranch owners;
	
	/**
	 * Wrappers for owners; loadOwners hands each one the owners folder as its parent.
	 */
	public ArrayList<OwnerInfo> ownersList = null;
	
	@BXML
	public TreeBranch sequences;
	
	public ArrayList<SequenceInfo> sequencesList = null;
    
	@BXML
	public TreeBranch dbevents;
	
	public ArrayList<DbEventInfo> dbeventsList = null;
	
	@BXML
	public TreeBranch synonyms;
	
	public ArrayList<SynonymInfo> synonymsList = null;

    /**
     * Base icon file name, fixed in the constructor from starFlags; setIcon loads it as is or puts
     * a warning overlay on it.
     */
    public String iconName = null;
    
	public DatabaseInfo(InstanceInfo ii, DatabaseObject dbObj) 
    {
        // Passes a %-prefixed key, the same form the property annotations below use for resource
        // strings.
        super("%databaseObjectName");
        this.ii = ii;
        this.obj = dbObj;
        // Example: starFlags 0 gives "database2_16.gif", and any nonzero value, such as 4, gives
        // "database2_star_16.gif".
        this.iconName = String.format("%1$s_16.gif",
                (dbObj.starFlags != 0 ? "database2_star" : "database2"));
        // System databases get their own context-menu type, and loadTree also files them under
        // ii.sysdb instead of ii.userdb.
        if (dbObj.sysObj) {
            menuType = ContextMenuType.SYSTEM_DATABASE;
        }
        else {
            menuType = ContextMenuType.DATABASE;
        }
        // Registration happens during construction, so every DatabaseInfo is reachable through
        // ii.dbs by database name as soon as it exists, even before its tree is loaded.
        ii.dbs.put(dbObj.name, this);
	}

    public void setIcon(boolean enabled)
    {
        // Passing false keeps the same base image and adds "warning-overlay.gif" on top, so the
        // node stays recognisable while it is flagged.
        if (enabled)
            branch.setIcon(AppUtil.loadImage(iconName));
        else
            branch.setIcon(AppUtil.createOverlayImage(iconName, "warning-overlay.gif"));
    }
    
    public Image getIcon()
    {
        // Returns whatever setIcon last installed, so it may be the overlaid image rather than the
        // plain one.
        return branch.getIcon();
    }
    
    public void loadTree()
    {
        // The VW check comes first, so a VW instance uses "database_tree_vw" even for a
        // distributed database; "database_tree_star" applies only outside VW.
        String name = "database_tree";
        if (ii.isVW())
            name = "database_tree_vw";
        else if (obj.isDistributed())
            name = "database_tree_star";
        // The parent folder follows sysObj, the same flag that picked the menu type. setIcon must
        // come after this line because it dereferences the branch assigned here.
        branch = loadTree(name, obj.sysObj ? ii.sysdb : ii.userdb);
        setIcon(true);
    }
    
	/**
	 * Fetches the table objects through obj, then wraps each one in a TableInfo tied to this
	 * database, but only when the XOR guard allows a fetch.
	 */
	public void getTables(boolean reload)
	{
        // `==` binds tighter than `^`. Null list with reload false gives true^false, so the first
        // fetch runs. A loaded list with reload false gives false, so it is skipped. A loaded list
        // with reload true gives true, so it refetches. A null list with reload true gives false,
        // so asking to reload before any load does nothing.
        if (tablesList == null ^ reload)
        {
            // The object layer must refresh first, because the loop below reads obj.tablesList
            // after this call returns.
            obj.getTables(reload);
	        // Fresh lists are made before any TableInfo is built, so no wrapper from an earlier
	        // fetch remains in them.
	        tablesList = new ArrayList<>();
            systablesList = new ArrayList<>();
            // Each new TableInfo receives this DatabaseInfo, and its reference is dropped here;
            // this method itself adds nothing to tablesList or systablesList.
            for (TableObject tObj : obj.tablesList)
	            new TableInfo(this, tObj);
        }
	}
    
	/**
	 * Same pattern as getTables, for view objects, with ViewInfo wrappers and the two view lists.
	 */
	public void getViews(boolean reload)
	{
        if (viewsList == null ^ reload)
        {
            obj.getViews(reload);
	        viewsList = new ArrayList<>();
	        sysviewsList = new ArrayList<>();
            for (ViewObject vObj : obj.viewsList)
	            new ViewInfo(this, vObj);
        }
	}
    
	/**
	 * Any table-related or view-related menu type triggers the matching folder rebuild; all other
	 * types fall through to default and do nothing.
	 */
	public void loadTables(ContextMenuType type, boolean reload)
    {
		switch (type) {
            case TABLES_FOLDER:
            case TABLE:
            case SYSTEM_TABLES_FOLDER:
            case SYSTEM_TABLE:
            // The guard is tested here before getTables runs. getTables then sees the same state
            // and passes its own identical check, so the fetch and the node rebuild always happen
            // together.
            if (tablesList == null ^ reload)
            {
                getTables(reload);
                // Removes length-1 children starting at index 1, which keeps the first child.
                // Example: with 5 children it removes 4 and leaves index 0. With a single child
                // the count is 0 and nothing is removed.
                usertables.remove(1, usertables.getLength() - 1);
                systables.clear();
                // User tables are built before system tables. Each TableInfo.loadTree is called
                // without a parent, unlike grantees or owners, which are handed their folder.
                for (TableInfo tbi : tablesList)
                    tbi.loadTree();
                for (TableInfo tbi : systablesList)
                    tbi.loadTree();
            }
            break;
            case VIEWS_FOLDER:
            case VIEW:
            case SYSTEM_VIEWS_FOLDER:
            case SYSTEM_VIEW:
            // Same guard and rebuild as the tables case, applied to the view lists and the
            // userviews and sysviews folders.
            if (viewsList == null ^ reload)
            {
                getViews(reload);
                // Like usertables, userviews keeps its child at index 0 while sysviews is cleared
                // below.
                userviews.remove(1, userviews.getLength() - 1);
                sysviews.clear();
                for (ViewInfo vwi : viewsList)
                    vwi.loadTree();
                for (ViewInfo vwi : sysviewsList)
                    vwi.loadTree();
            }
            break;
            default:
            break;
        }
    }
    
    /*
     * Database Access Attribute Guides
     */
    
	public void getGrantees(boolean reload)
	{
        // Same XOR rule as getTables; obj is refreshed before obj.granteesList is read.
        if (granteesList == null ^ reload)
        {
            obj.getGrantees(reload);
    		granteesList = new ArrayList<>();
            for (DbAccessGranteeObject dagObj : obj.granteesList)
    			new DbAccessGranteeInfo(this, dagObj);
        }
	}

	/**
	 * Rebuilds the grantees folder only when the guard allows. The folder is cleared completely,
	 * and each wrapper attaches its node under the branch passed in.
	 */
	public void loadGrantees(boolean reload)
    {
        if (granteesList == null ^ reload)
        {
            getGrantees(reload);
    		// Clearing before the loop keeps a reload from duplicating grantee nodes.
    		grantees.clear();
    		for (DbAccessGranteeInfo dagi : granteesList)
                dagi.loadTree(grantees);
        }
	}
    
	public void getAlarms(boolean reload)
	{
        // Same XOR rule; a reload request before the first load leaves alarmsList null.
        if (alarmsList == null ^ reload)
        {
            obj.getAlarms(reload);
    		alarmsList = new ArrayList<>();
            for (SecurityAlarmObject saObj : obj.alarmsList)
    			new SecurityAlarmInfo(this, saObj);
        }
	}

	/**
	 * Mirrors loadGrantees for security alarms: clear the folder, then let each SecurityAlarmInfo
	 * add itself under it.
	 */
	public void loadAlarms(boolean reload)
    {
        if (alarmsList == null ^ reload)
        {
            getAlarms(reload);
    		alarms.clear();
    		for (SecurityAlarmInfo sai : alarmsList)
                sai.loadTree(alarms);
        }
	}
    
	public void getProcedures(boolean reload)
	{
        // Only proceduresList is tested, even though both procedure lists are rebuilt below.
        if (proceduresList == null ^ reload)
        {
            obj.getProcedures(reload);
    		proceduresList = new ArrayList<>();
    		sysproceduresList = new ArrayList<>();
            for (ProcedureObject pObj : obj.proceduresList)
    			new ProcedureInfo(this, pObj);
        }
	}

	public void loadProcedures(boolean reload)
    {
        if (proceduresList == null ^ reload)
        {
            getProcedures(reload);
    		// Keeps the first child of procedures, with the same arithmetic as usertables, while
    		// sysprocedures is emptied fully.
    		procedures.remove(1, procedures.getLength() - 1);
    		sysprocedures.clear();
    		// User procedures are built before system procedures, and neither loop passes a parent
    		// branch.
    		for (ProcedureInfo p : proceduresList)
                p.loadTree();
            for (ProcedureInfo p : sysproceduresList)
                p.loadTree();
        }
	}

	public void getOwners(boolean reload)
	{
        // Same fetch-then-wrap sequence for owners, gated by the XOR rule.
        if (ownersList == null ^ reload)
        {
            obj.getOwners(reload);
    		ownersList = new ArrayList<>();
            for (OwnerObject oObj : obj.ownersList)
    			new OwnerInfo(this, oObj);
        }
	}

	/**
	 * Clears owners and repopulates it from ownersList; when the guard is false the existing nodes
	 * stay untouched.
	 */
	public void loadOwners(boolean reload)
    {
        if (ownersList == null ^ reload)
        {
            getOwners(reload);
    		owners.clear();
    		for (OwnerInfo oi : ownersList)
                oi.loadTree(owners);
        }
	}
    
	public void getSequences(boolean reload)
	{
        // Same fetch-then-wrap sequence for sequences.
        if (sequencesList == null ^ reload)
        {
            obj.getSequences(reload);
    		sequencesList = new ArrayList<>();
            for (SequenceObject seqObj : obj.sequencesList)
    			new SequenceInfo(this, seqObj);
        }
	}

	public void loadSequences(boolean reload)
    {
        if (sequencesList == null ^ reload)
        {
            // getSequences runs before the clear, so the folder is emptied only once fresh
            // wrappers exist.
            getSequences(reload);
    		sequences.clear();
    		for (SequenceInfo si : sequencesList)
                si.loadTree(sequences);
        }
	}
    
	public void getDbEvents(boolean reload)
	{
        // Same fetch-then-wrap sequence for database events.
        if (dbeventsList == null ^ reload)
        {
            obj.getDbEvents(reload);
    		dbeventsList = new ArrayList<>();
            for (DbEventObject deObj : obj.dbeventsList)
    			new DbEventInfo(this, deObj);
        }
	}

	public void loadDbEvents(boolean reload)
    {
        // Rebuilds dbevents from dbeventsList under the shared guard.
        if (dbeventsList == null ^ reload)
        {
            getDbEvents(reload);
    		dbevents.clear();
    		for (DbEventInfo dei : dbeventsList)
                dei.loadTree(dbevents);
        }
	}
    
	public void getSynonyms(boolean reload)
	{
        // Same fetch-then-wrap sequence for synonyms.
        if (synonymsList == null ^ reload)
        {
            obj.getSynonyms(reload);
    		synonymsList = new ArrayList<>();
            for (SynonymObject sObj : obj.synonymsList)
    			new SynonymInfo(this, sObj);
        }
	}

	public void loadSynonyms(boolean reload)
    {
        // Rebuilds synonyms from synonymsList under the shared guard.
        if (synonymsList == null ^ reload)
        {
            getSynonyms(reload);
    		synonyms.clear();
    		for (SynonymInfo si : synonymsList)
                si.loadTree(synonyms);
        }
	}

    @Override
    @Browsable(false)
    public String getObjectTypeName()
    {
        return obj.objectTypeName;
    }

    @Category("%databaseGeneralPropertiesPage.accessCategory")
    @DisplayName("%databaseGeneralPropertiesPage.privateDisplayName")
    @Description("%databaseGeneralPropertiesPage.privateDescription")
    public boolean isPrivate()
    {
        // The three access getters each test one DatabaseAccessAttribute on obj independently, so
        // the grid can show several of them as true at once.
        return obj.hasDatabaseAccessAttribute(DatabaseAccessAttribute.PRIVATE);
    }

    @Category("%databaseGeneralPropertiesPage.accessCategory")
    @DisplayName("%databaseGeneralPropertiesPage.publicDisplayName")
    @Description("%databaseGeneralPropertiesPage.publicDescription")
    public boolean isPublic()
    {
        return obj.hasDatabaseAccessAttribute(DatabaseAccessAttribute.GLOBALLY_ACCESSIBLE);
    }

    @Category("%databaseGeneralPropertiesPage.accessCategory")
    @DisplayName("%databaseGeneralPropertiesPage.readOnlyDisplayName")
    @Description("%databaseGeneralPropertiesPage.readOnlyDescription")
    public boolean isReadOnly()
    {
        return obj.hasDatabaseAccessAttribute(DatabaseAccessAttribute.READ_ONLY);
    }

    /*
     * Database Catalog Guides
     */

    @Category("%databaseGeneralPropertiesPage.productCatalogsCategory")
    @DisplayName("%databaseGeneralPropertiesPage.ingresDisplayName")
    @Description("%databaseGeneralPropertiesPage.ingresDescription")
    public boolean isIngresCatalogPresent()
    {
        // Each catalog getter checks for one IngresProductCatalog value, giving one grid row per
        // catalog.
        return obj.hasDatabaseCatalog(IngresProductCatalog.INGRES);
    }

    @Category("%databaseGeneralPropertiesPage.productCatalogsCategory")
    @DisplayName("%databaseGeneralPropertiesPage.ingresDBDDisplayName")
    @Description("%databaseGeneralPropertiesPage.ingresDBDDescription")
    public boolean isIngresDBDCatalogPresent()
    {
        return obj.hasDatabaseCatalog(IngresProductCatalog.INGRES_DBD);
    }

    @Category("%databaseGeneralPropertiesPage.productCatalogsCategory")
    @DisplayName("%databaseGeneralPropertiesPage.visionDisplayName")
    @Description("%databaseGeneralPropertiesPage.visionDescription")
    public boolean isVisionCatalogPresent()
    {
        return obj.hasDatabaseCatalog(IngresProductCatalog.VISION);
    }

    @Category("%databaseGeneralPropertiesPage.productCatalogsCategory")
    @DisplayName("%databaseGeneralPropertiesPage.openroadDisplayName")
    @Description("%databaseGeneralPropertiesPage.openroadDescription")
    public boolean isWindows4GLCatalogPresent()
    {
        return obj.hasDatabaseCatalog(IngresProductCatalog.WINDOWS_4GL);
    }

    /*
     * Database Service Attribute Guides
     */

    @Category("%databaseGeneralPropertiesPage.servicesCategory")
    @DisplayName("%databaseGeneralPropertiesPage.coordinatorDisplayName")
    @Description("%databaseGeneralPropertiesPage.coordinatorDescription")
    public boolean isCoordinator()
    {
        // Reports only the COORDINATOR database service flag.
        return obj.hasDatabaseService(DatabaseService.COORDINATOR);
    }

    /*
     * Database NFC/NFD Unicode Normalization Guides
     */

    @Category("%databaseGeneralPropertiesPage.unicodeNormalizationCategory")
    @DisplayName("%databaseGeneralPropertiesPage.nfcDisplayName")
    @Description("%databaseGeneralPropertiesPage.nfcDescription")
    public boolean isNFC()
    {
        // True whenever the NFC service flag is set, regardless of the NFD flag.
        return obj.hasDatabaseService(DatabaseService.UNICODE_TYPES_IN_NORMAL_FORM_C);
    }

    @Category("%databaseGeneralPropertiesPage.unicodeNormalizationCategory")
    @DisplayName("%databaseGeneralPropertiesPage.nfdDisplayName")
    @Description("%databaseGeneralPropertiesPage.nfdDescription")
    public boolean isNFD()
    {
        // NFD is reported only without NFC. Example: with only the D flag it returns true. With
        // both flags it returns false, and isNFC returns true, so at most one of the two rows
        // shows true.
        return obj.hasDatabaseService(DatabaseService.UNICODE_TYPES_IN_NORMAL_FORM_D)
            && !obj.hasDatabaseService(DatabaseService.UNICODE_TYPES_IN_NORMAL_FORM_C);
    }

    /*
     * Database Primary Locations
     */

    @Category("%databaseGeneralPropertiesPage.primaryLocationsCategory")
    @DisplayName("%databaseGeneralPropertiesPage.workDisplayName")
    @Description("%databaseGeneralPropertiesPage.workDescription")
    public String getWorkLocation()
    {
        // The location getters return obj's strings unchanged, so a null location shows as
        // whatever the grid does with null.
        return obj.workLocation;
    }

    @Category("%databaseGeneralPropertiesPage.primaryLocationsCategory")
    @DisplayName("%databaseGeneralPropertiesPage.dumpDisplayName")
    @Description("%databaseGeneralPropertiesPage.dumpDescription")
    public String getDumpLocation()
    {
        return obj.dumpLocation;
    }

    @Category("%databaseGeneralPropertiesPage.primaryLocationsCategory")
    @DisplayName("%databaseGeneralPropertiesPage.checkpointDisplayName")
    @Description("%databaseGeneralPropertiesPage.checkpointDescription")
    public String getCheckpointLocation()
    {
        return obj.checkpointLocation;
    }

    @Category("%databaseGeneralPropertiesPage.primaryLocationsCategory")
    @DisplayName("%databaseGeneralPropertiesPage.journalDisplayName")
    @Description("%databaseGeneralPropertiesPage.journalDescription")
    public String getJournalLocation()
    {
        return obj.journalLocation;
    }

    @Category("%databaseGeneralPropertiesPage.primaryLocationsCategory")
    @DisplayName("%databaseGeneralPropertiesPage.dataDisplayName")
    @Description("%databaseGeneralPropertiesPage.dataDescription")
    public String getDataLocation()
    {
        return obj.dataLocation;
    }
    
    @Override
    protected void addPropertyGridPages(java.util.List<GenericDialogPage> propertyPages)
    {
        // The general grid page is added before the privilege check, so every user sees at least
        // this one page.
        propertyPages.add(new GenericDialogPropertyGridPage(this));
        
        // Below tabs are only viewable with valid privileges
        InstanceInfo ii = DatabaseInfo.this.ii;
        // The current user is looked up through the instance object reached via the enclosing
        // instance's ii field.
        UserObject user = UserObject.getCurrentUser(ii.getInstanceObject());
        // Without the SECURITY privilege the method returns here, leaving only the general page
        // and skipping every query below.
        if (!user.hasPrivilege(Privilege.SECURITY))
            return;
        
        // Called only for its effect on obj, since its return value is discarded; it runs before
        // obj.extentsList is wrapped for the extents page.
        obj.getDatabaseServices();
        
        // ListAdapter lets the Pivot table view page read the java.util.List held in
        // obj.extentsList.
        ListAdapter<ExtentObject> extentsList = new ListAdapter<>(obj.extentsList);
        propertyPages.add(new GenericDialogTableViewPage(extentsList, "dialogs/generic_dialog_database_extents_page"));
        
        // infodb data
        InfoDbObject infoDbObj = obj.getDatabaseInfo();
        // A null result adds no further pages, so a privileged user then sees the general page and
        // the extents page only.
        if (infoDbObj != null) {
            InfoDbInfo info = new InfoDbInfo(infoDbObj);
            propertyPages.add(new GenericDialogPropertyGridPage(info, Intl.getString("databasePropertiesInformationPage")));
            // Pages are added in a fixed order: information grid, journal checkpoint history, dump
            // checkpoint history, then extent summaries.
            propertyPages.add(new GenericDialogTableViewPage(info.getJournalCheckpointHistory(),
                    "dialogs/generic_dialog_journal_ckp_history_page"));
            propertyPages.add(new GenericDialogTableViewPage(info.getDumpCheckpointHistory(),
                    "dialogs/generic_dialog_dump_ckp_history_page"));
            propertyPages.add(new GenericDialogTableViewPage(info.getExtents(),
                    "dialogs/generic_dialog_extent_page"));
        }
    }
    
    /**
     * A non-static inner class, so getX100Supported can read the enclosing DatabaseInfo's ii. It
     * gives the grid getters over the infodb data held in infoDbObject.
     */
    public class InfoDbInfo
    {
        /**
         * Set once by the constructor. Every getter dereferences it or its config without a null
         * check, so a null object passed in would fail on first read.
         */
        private InfoDbObject infoDbObject;
        
        public String infoDB()
        {
            // Delegates straight to InfoDbObject.infoDB().
            return infoDbObject.infoDB();
        }
        
        public List<DatabaseExtentSummaryInfo> getExtents()
        {
            // Returns null when the source list is null and an empty list when it is empty.
            // Otherwise it builds a new list with one DatabaseExtentSummaryInfo per source entry,
            // in the same order.
            if (infoDbObject.extents == null)
                return null;
            List<DatabaseExtentSummaryInfo> result = new ArrayList<>();
            for (DatabaseExtentSummaryObject extent : infoDbObject.extents)
                result.add(new DatabaseExtentSummaryInfo(extent));
            return result;
        }
        public List<DumpCheckpointHistoryInfo> getDumpCheckpointHistory()
        {
            // Same null-or-converted rule, producing DumpCheckpointHistoryInfo rows.
            if (infoDbObject.dumpCheckpointHistory == null)
                return null;
            List<DumpCheckpointHistoryInfo> result = new ArrayList<>();
            for (DumpCheckpointHistoryObject history : infoDbObject.dumpCheckpointHistory)
                result.add(new DumpCheckpointHistoryInfo(history));
            return result;
        }
        public List<ClusterDumpHistoryInfo> getClusterDumpHistory()
        {
            // Same null-or-converted rule for cluster dump history entries.
            if (infoDbObject.clusterDumpHistory == null)
                return null;
            List<ClusterDumpHistoryInfo> result = new ArrayList<>();
            for (ClusterDumpHistoryObject history : infoDbObject.clusterDumpHistory)
                result.add(new ClusterDumpHistoryInfo(history));
            return result;
        }
        public List<JournalCheckpointHistoryInfo> getJournalCheckpointHistory()
        {
            // Same null-or-converted rule, producing JournalCheckpointHistoryInfo rows.
            if (infoDbObject.journalCheckpointHistory == null)
                return null;
            List<JournalCheckpointHistoryInfo> result = new ArrayList<>();
            for (JournalCheckpointHistoryObject history : infoDbObject.journalCheckpointHistory)
                result.add(new JournalCheckpointHistoryInfo(history));
            return result;
        }
        public List<JournalDumpHistoryInfo> getJournalDumpHistory()
        {
            // Same null-or-converted rule for journal dump history entries.
            if (infoDbObject.journalDumpHistory == null)
                return null;
            List<JournalDumpHistoryInfo> result = new ArrayList<>();
            for (JournalDumpHistoryObject history : infoDbObject.journalDumpHistory)
                result.add(new JournalDumpHistoryInfo(history));
            return result;
        }
        
        public InfoDbInfo(InfoDbObject infoDbObject)
        {
            this.infoDbObject = infoDbObject;
        }
        
        /*
         * config attributes
         */
        
        @Category("%databasePropertyGrid.generalCategory")
        @CategorySortOrder(1)
        @PropertySortOrder(1)
        @DisplayName("%databasePropertyGrid.serverDisplayName")
        @Description("%databasePropertyGrid.serverDescription")
        public String getServer() { return infoDbObject.config.server; }
        
        /**
         * Shows the database id through config.getHexDbID() as a string, not as a raw number.
         */
        @Category("%databasePropertyGrid.generalCategory")
        @DisplayName("%databasePropertyGrid.idDisplayName")
        @Description("%databasePropertyGrid.idDescription")
        public String getID() { return infoDbObject.config.getHexDbID(); }
        
        @Category("%databasePropertyGrid.generalCategory")
        @DisplayName("%databasePropertyGrid.nameDisplayName")
        @Description("%databasePropertyGrid.nameDescription")
        public String getName() { return infoDbObject.config.dbname; }
        
        @Category("%databasePropertyGrid.generalCategory")
        @DisplayName("%databasePropertyGrid.ownerDisplayName")
        @Description("%databasePropertyGrid.ownerDescription")
        public String getOwner() { return infoDbObject.config.dbowner; }
        
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.configFileVersionIdDisplayName")
        @Description("%databasePropertyGrid.configFileVersionIdDescription")
        public String getConfigFileVersionID() { return infoDbObject.config.getConfigFileVersionID(); }
        
        /**
         * Labelled as the database version in the grid but returns config.cat_version.
         */
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.databaseVersionIdDisplayName")
        @Description("%databasePropertyGrid.databaseVersionDescription")
        public int getDatabaseVersionID() { return infoDbObject.config.cat_version; }
        
        @Browsable(false)
        public int getStatus_num() { return infoDbObject.config.status_num; }
        
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.statusDisplayName")
        @Description("%databasePropertyGrid.statusDescription")
        public String getStatus() { return infoDbObject.config.status; }
        
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.dcbStatusDisplayName")
        @Description("%databasePropertyGrid.dcbStatusDescription")
        public String getDcb_status() { return infoDbObject.config.dcb_status; }
        
        /**
         * Extent count as read from config.extent_count.
         */
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.extentsDisplayName")
        @Description("%databasePropertyGrid.extentsDescription")
        public int getExtentsCount() { return infoDbObject.config.extent_count; }
        
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.lastTableIdDisplayName")
        @Description("%databasePropertyGrid.lastTableIdDescription")
        public int getLastTableID() { return infoDbObject.config.last_table_id; }
        
        /**
         * The numeric access value is hidden, and getDbaccess below supplies the displayed string.
         */
        @Browsable(false)
        public int getDbaccess_num() { return infoDbObject.config.dbaccess_num; }
        
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.accessDisplayName")
        @Description("%databasePropertyGrid.accessDescription")
        public String getDbaccess() { return infoDbObject.config.dbaccess; }
        
        /**
         * Hidden numeric service value; getDbservice supplies the visible text.
         */
        @Browsable(false)
        public int getDbservice_num() { return infoDbObject.config.dbservice_num; }
        
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.serviceDisplayName")
        @Description("%databasePropertyGrid.serviceDescription")
        public String getDbservice() { return infoDbObject.config.dbservice; }
        
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.collationDisplayName")
        @Description("%databasePropertyGrid.collationDescription")
        public String getCollation() { return infoDbObject.config.collation; }
        
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.unicodeCollationDisplayName")
        @Description("%databasePropertyGrid.unicodeCollationDescription")
        public String getUnicodeCollation() { return infoDbObject.config.unicode_collation; }
        
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.unicodeNormalizationDisplayName")
        @Description("%databasePropertyGrid.unicodeNormalizationDescription")
        public String getUnicodeNormalization() { return infoDbObject.config.unicode_normalization; }

        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.x100SupportedDisplayName")
        @Description("%databasePropertyGrid.x100SupportedDescription")
        public boolean getX100Supported() {
            // The checks run in order. A VW instance always yields true. An X100 instance yields
            // true unless DU_NO_X100 is among the database service flags. Any other instance
            // yields false.
            if (ii.isVW()) {
                // Vector(X100) must create x100 supported databases
                return true;
            }
            if (ii.isX100()) {
                // check database services
                EnumSet<InfoDbObject.DuDatabaseFlag> dbServiceFlags = infoDbObject.getDatabaseServices();
                // true if NO_X100 flag not present
                return (dbServiceFlags.contains(InfoDbObject.DuDatabaseFlag.DU_NO_X100) == false);
            }
            // Ingres cannot honor x100 supported database
            return false;
        }

        /**
         * Inverts config.inconsistent, so the grid row reads as a consistency flag.
         */
        @Category("%databasePropertyGrid.databaseCategory")
        @DisplayName("%databasePropertyGrid.isConsistentDisplayName")
        @Description("%databasePropertyGrid.isConsistentDescription")
        public boolean isConsistent() { return (infoDbObject.config.inconsistent ? false : true); }
        
        @Category("%databasePropertyGrid.journalCategory")
        @DisplayName("%databasePropertyGrid.journalCheckpointSequenceDisplayName")
        @Description("%databasePropertyGrid.journalCheckpointSequenceDescription")
        public int getJournalCheckpointSequence() { return infoDbObject.config.jnl_ckp_count; }
        
        /**
         * Hidden journal fields remain readable as bean properties but are excluded from the grid.
         */
        @Browsable(false)
        public int getJnl_node_count() { return infoDbObject.config.jnl_node_count; }
        
        @Browsable(false)
        public int getJnl_checkpoint() { return infoDbObject.config.jnl_checkpoint; }
        
        @Category("%databasePropertyGrid.journalCategory")
        @DisplayName("%databasePropertyGrid.journalSequenceDisplayName")
        @Description("%databasePropertyGrid.journalSequenceDescription")
        public int getJournalSequence() { return infoDbObject.config.jnl_fileseq; }
        
        @Category("%databasePropertyGrid.journalCategory")
        @DisplayName("%databasePropertyGrid.currentJournalBlockDisplayName")
        @Description("%databasePropertyGrid.currentJournalBlockDescription")
        public int getCurrentJournalBlock() { return infoDbObject.config.jnl_block; }
        
        @Category("%databasePropertyGrid.journalCategory")
        @DisplayName("%databasePropertyGrid.JournalBlockSizeDisplayName")
        @Description("%databasePropertyGrid.JournalBlockSizeDescription")
        public int getJournalBlockSize() { return infoDbObject.config.jnl_block_size; }
        
        @Category("%databasePropertyGrid.journalCategory")
        @DisplayName("%databasePropertyGrid.initialJournalSizeDisplayName")
        @Description("%databasePropertyGrid.initialJournalSizeDescription")
        public int getInitialJournalSize() { return infoDbObject.config.jnl_block_count; }
        
        @Category("%databasePropertyGrid.journalCategory")
        @DisplayName("%databasePropertyGrid.targetJournalSizeDisplayName")
        @Description("%databasePropertyGrid.targetJournalSizeDescription")
        public int getTargetJournalSize() { return infoDbObject.config.jnl_max_count; }
        
        /**
         * The journal's last log address is shown as a string. The related seq, block and offset
         * getters below are hidden from the grid.
         */
        @Category("%databasePropertyGrid.journalCategory")
        @DisplayName("%databasePropertyGrid.lastLogAddressJournaledDisplayName")
        @Description("%databasePropertyGrid.lastLogAddressJournaledDescription")
        public String getLastLogAddressJournaled() { return infoDbObject.config.jnl_last_la; }
        
        @Browsable(false)
        public int getJnl_last_la_seq() { return infoDbObject.config.jnl_last_la_seq; }
        
        @Browsable(false)
        public int getJnl_last_la_block() { return infoDbObject.config.jnl_last_la_block; }
        
        @Browsable(false)
        public int getJnl_last_la_offset() { return infoDbObject.config.jnl_last_la_offset; }
        
        @Browsable(false)
        public int getJnl_first_seq() { return infoDbObject.config.jnl_first_seq; }
        
        /**
         * Dump category getters mirror the journal ones and read the dmp_ fields of config.
         */
        @Category("%databasePropertyGrid.dumpCategory")
        @DisplayName("%databasePropertyGrid.dumpCheckpointSequenceDisplayName")
        @Description("%databasePropertyGrid.dumpCheckpointSequenceDescription")
        public int getDumpCheckpointSequence() { return infoDbObject.config.dmp_ckp_count; }
        
        @Browsable(false)
        public int getDmp_node_count() { return infoDbObject.config.dmp_node_count; }
        
        @Browsable(false)
        public int getDmp_checkpoint() { return infoDbObject.config.dmp_checkpoint; }
        
        /**
         * Reads config.dmp_filseq, spelled differently from the journal's jnl_fileseq.
         */
        @Category("%databasePropertyGrid.dumpCategory")
        @DisplayName("%databasePropertyGrid.dumpSequenceDisplayName")
        @Description("%databasePropertyGrid.dumpSequenceDescription")
        public int getDumpSequence() { return infoDbObject.config.dmp_filseq; }
        
        @Category("%databasePropertyGrid.dumpCategory")
        @DisplayName("%databasePropertyGrid.currentDumpBlockDisplayName")
        @Description("%databasePropertyGrid.currentDumpBlockDescription")
        public int getCurrentDumpBlock() { return infoDbObject.config.dmp_block; }
        
        @Category("%databasePropertyGrid.dumpCategory")
        @DisplayName("%databasePropertyGrid.dumpBlockSizeDisplayName")
        @Description("%databasePropertyGrid.dumpBlockSizeDescription")
        public int getDumpBlockSize() { return infoDbObject.config.dmp_block_size; }
        
        @Category("%databasePropertyGrid.dumpCategory")
        @DisplayName("%databasePropertyGrid.initialDumpSizeDisplayName")
        @Description("%databasePropertyGrid.initialDumpSizeDescription")
        public int getInitialDumpSize() { return infoDbObject.config.dmp_block_count; }
        
        /**
         * Target dump size comes from config.dmp_max_count, just as the journal target uses
         * jnl_max_count.
         */
        @Category("%databasePropertyGrid.dumpCategory")
        @DisplayName("%databasePropertyGrid.targetDumpSizeDislpayName")
        @Description("%databasePropertyGrid.targetDumpSizeDescription")
        public int getTargetDumpSize() { return infoDbObject.config.dmp_max_count; }
        
        /**
         * The last dumped log address is shown as a string, and its numeric parts below are
         * hidden.
         */
        @Category("%databasePropertyGrid.dumpCategory")
        @DisplayName("%databasePropertyGrid.lastLogAddressDumpedDisplayName")
        @Description("%databasePropertyGrid.lastLogAddressDumpedDescription")
        public String getLastLogAddressDumped() { return infoDbObject.config.dmp_last_la; }
        
        @Browsable(false)
        public int getDmp_last_la_seq() { return infoDbObject.config.dmp_last_la_seq; }
        
        @Browsable(false)
        public int getDmp_last_la_block() { return infoDbObject.config.dmp_last_la_block; }
        
        @Browsable(false)
        public int getDmp_last_la_offset() { return infoDbObject.config.dmp_last_la_offset; }
    }
}
