/*
 * Wraps one database table for the Pivot tree view and the property dialog. The public constructor
 * files the table under its database's user or system table list and records whether its storage
 * structure is a vector or X100 kind. loadTree builds the table's tree branch from a template, and
 * each get/load pair fetches child objects (columns, keys, constraints, partitions, indexes,
 * rules) from the TableObject, wraps them, then refills the matching tree branch. loadTree must
 * run before any load method, since they index into branch or its bound sub-branches. The
 * annotated getters feed the property grid, mapping coded catalog letters to localized text.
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
import com.mimerio.director.pivot.dialogs.GenericDialogTableColumnPropertiesPage;
import com.mimerio.director.pivot.dialogs.GenericDialogTableLocationsPage;
import com.mimerio.director.pivot.dialogs.GenericDialogTextAreaPage;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.ConstraintObject;
import com.mimerio.object.DeleteOptions;
import com.mimerio.object.IndexObject;
import com.mimerio.object.KeyObject;
import com.mimerio.object.PartitionObject;
import com.mimerio.object.RuleObject;
import com.mimerio.object.TableObject;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.content.TreeBranch;

public class TableInfo extends Info<TableObject> {

	/**
	 * Root of this table's tree, set by loadTree; stays null until then, and every load method
	 * dereferences it or its sub-branches.
	 */
	public TreeBranch branch = null;
	/**
	 * These fields are marked for Pivot BXML binding by id from the template that loadTree loads,
	 * so the ids in each template must match these names.
	 */
	@BXML public TreeBranch indexes;
	@BXML public TreeBranch sysindexes;
	@BXML public TreeBranch partitions;
	@BXML public TreeBranch sysPartitions;
	@BXML public TreeBranch rules;
	@BXML public TreeBranch sysrules;
	
	/**
	 * Each list stays null until its get method first runs; the null test is what tells the get
	 * and load methods whether a fetch has happened.
	 */
	public ArrayList<ColumnInfo> columns = null;
	public ArrayList<KeyInfo> keys = null;
	public ArrayList<ConstraintInfo> constraints = null;
	/**
	 * Partitions, indexes and rules each keep a user list and a system list, and both lists are
	 * reset together in the matching get method.
	 */
	public ArrayList<PartitionInfo> sysPartitionsList = null;
	public ArrayList<PartitionInfo> partitionsList = null;
	public ArrayList<IndexInfo> indexesList = null;
	public ArrayList<IndexInfo> sysindexesList = null;
	public ArrayList<RuleInfo> rulesList = null;
	public ArrayList<RuleInfo> sysrulesList = null;
	/**
	 * True only for the four vector/X100 storage structures matched in the constructor; loadTree
	 * combines it with the instance's own X100 flag.
	 */
	public boolean isX100 = false;
	
	public TableInfo() {
		super("%tableObjectName");
	}
	
	protected TableInfo(String objName) {
		super(objName);
	}
	
	protected TableInfo(String objName, DatabaseInfo dbInfo, TableObject tObj) {
		super(objName, dbInfo, tObj);
	}
	
	public TableInfo(DatabaseInfo dbi, TableObject tObj) {
		super("%tableObjectName", dbi, tObj);
		
		// The system flag picks both the context menu and the database list this wrapper joins, so
		// a table is never in both lists.
		if (tObj.sysObj) {
			this.menuType = ContextMenuType.SYSTEM_TABLE;
			dbi.systablesList.add(this);
		}
		else {
			this.menuType = ContextMenuType.TABLE;
			dbi.tablesList.add(this);
		}
				
		switch (tObj.storageStructure) {
		case VECTORWISE:
		case VECTORWISE_ROW:
		case X100:
		case X100_ROW:
			isX100 = true;
			break;
		default:
			isX100 = false;
			break;
		}
		
	}
	
	public void loadTree() {
        // Template choice goes in order: vector instance first, then a distributed database, then
        // X100 only when both the instance and this table are X100, else the plain template;
        // system tables hang under the system branch, others under the user branch.
        branch = loadTree(
        		ii.isVW() ? "table_tree_vw"
        				:dbi.obj.isDistributed() ? "table_tree_star"
        						:(ii.isX100() && this.isX100) ? "table_tree_x100"
        								:"table_tree",
        		obj.sysObj ? dbi.systables:dbi.usertables);

        //if partitioned, then add the partitioned icon
        if(obj.partitioning)
        	branch.setIcon(AppUtil.loadImage("partitioned_table_16.gif"));
        else //otherwise, remove that branch
         	branch.remove(partitions);
       
	}
	
	/**
	 * The XOR runs the body when exactly one of "not yet loaded" and refresh holds: first call
	 * with false loads, a later call with true reloads, and a later call with false does nothing.
	 */
	public void getColumns(boolean refresh) {
		if (columns == null ^ refresh) {
			obj.getColumns(refresh);
			// The list is replaced before the loop, and the loop discards each new wrapper, so
			// whatever fills columns must happen after this reset; a refresh therefore starts from
			// an empty list.
			columns = new ArrayList<ColumnInfo>();
			
			for (ColumnObject cObj : obj.columns) {
				new ColumnInfo(this, cObj);
			}
		}
	}
	
	/**
	 * The same XOR test as getColumns, checked before it changes columns, so when this body runs
	 * the inner fetch runs too.
	 */
	public void loadColumns(boolean refresh) {
		if (columns == null ^ refresh) {
			getColumns(refresh);
			
			// Child 0 of the table branch is taken to be the columns folder, so the template's
			// child order matters; keys use index 1 and constraints index 2.
			TreeBranch colBranch = (TreeBranch)branch.get(0);
			// Cleared before refilling so a refresh does not leave duplicate column nodes.
			colBranch.clear();
			for (ColumnInfo ci : columns) {
				ci.loadTree(colBranch);
			}
		}
	}
	
	public void getKeys(boolean refresh) {
		if (keys == null ^ refresh) {
			obj.getKeys(refresh);
			keys = new ArrayList<KeyInfo>();
			
			for (KeyObject kObj : obj.keys) {
				new KeyInfo(this, kObj);
			}
		}
	}
	
	public void loadKeys(boolean refresh) {
		if (keys == null ^ refresh) {
			getKeys(refresh);
			
			TreeBranch keyBranch = (TreeBranch)branch.get(1);
			keyBranch.clear();
			for (KeyInfo ki : keys) {
				ki.loadTree(keyBranch);
			}
		}
	}
	
	public void getConstraints(boolean refresh) {
		if (constraints == null ^ refresh) {
			obj.getConstraints(refresh);
			constraints = new ArrayList<ConstraintInfo>();
			
			for (ConstraintObject cObj : obj.constraints) {
				new ConstraintInfo(this, cObj);
			}
		}
	}
	
	public void loadConstraints(boolean refresh) {
		if (constraints == null ^ refresh) {
			getConstraints(refresh);			
			
			TreeBranch cnBranch = (TreeBranch)branch.get(2);
			cnBranch.clear();
			for (ConstraintInfo cni : constraints) {
				cni.loadTree(cnBranch);
			}
		}
	}
	
	/**
	 * Both partition lists are reset together because one fetch supplies the user and system
	 * partitions alike.
	 */
	public void getPartitions(boolean refresh) {
		if (partitionsList == null ^ refresh) {
			obj.getPartitions(refresh);
			partitionsList = new ArrayList<PartitionInfo>();
			sysPartitionsList = new ArrayList<PartitionInfo>();
			
			for (PartitionObject pObj : obj.partitions) {
				new PartitionInfo(this, pObj);
			}
		}
	}
	
	public void loadPartitions(boolean refresh) {
		if (partitionsList == null ^ refresh) {
			getPartitions(refresh);
			
			// Removes every child of the partitions branch except the first one at index 0, while
			// the system branch is emptied entirely.
			partitions.remove(1, partitions.getLength()-1);
			sysPartitions.clear();
			// loadTree takes no target branch here, so each partition wrapper places its own node.
			for (PartitionInfo partitionInfo : partitionsList)
				partitionInfo.loadTree();
			for (PartitionInfo partitionInfo : sysPartitionsList)
				partitionInfo.loadTree();
			
		}
	}
	
	public void getIndexes(boolean refresh) {
		if (indexesList == null ^ refresh) {
			obj.getIndexes(refresh);
			indexesList = new ArrayList<IndexInfo>();
			sysindexesList = new ArrayList<IndexInfo>();
			
			for (IndexObject iObj : obj.indexes) {
				new IndexInfo(this, iObj);
			}
		}
	}
	
	public void loadIndexes(boolean refresh) {
		if (indexesList == null ^ refresh) {
			getIndexes(refresh);
			
			// As with partitions, the first child of the indexes branch is kept and the rest
			// removed before the rebuilt index nodes are added.
			indexes.remove(1, indexes.getLength()-1);
			sysindexes.clear();
			for (IndexInfo i : indexesList) {
				i.loadTree();
			}
			for (IndexInfo i : sysindexesList) {
				i.loadTree();
			}
		}
	}
	
	public void getRules(boolean refresh) {
		if (rulesList == null ^ refresh) {
			obj.getRules(refresh);
			rulesList = new ArrayList<RuleInfo>();
			sysrulesList = new ArrayList<RuleInfo>();
			
			for (RuleObject rObj : obj.rules) {
				new RuleInfo(this, rObj);
			}
		}
	}
	
	public void loadRules(boolean refresh) {
		if (rulesList == null ^ refresh) {
			getRules(refresh);
			
			// Keeps child 0 of the rules branch, drops the rest, and empties the system rules
			// branch before re-adding nodes.
			rules.remove(1, rules.getLength()-1);
			sysrules.clear();
			for (RuleInfo ri : rulesList) {
				ri.loadTree();
			}
			for (RuleInfo ri : sysrulesList) {
				ri.loadTree();
			}
		}
	}
	
	/**
	 * Both delete overloads only forward to the TableObject; no tree node or list entry is removed
	 * here.
	 */
	@Override
	public void delete() {
		obj.delete();
	}
	
	public void delete(DeleteOptions options) {
		obj.delete(options);
	}
	
	public String getFirstNQuery(int numberRows) {
		
		// Columns are loaded first, and without a refresh, so that the query is built after the
		// TableObject has fetched its columns; this also needs branch to be set, since loadColumns
		// writes to child 0.
		if (columns == null) {
			loadColumns(false);
		}
		
		return obj.getFirstNQuery(numberRows);
	}
	
	@Override
	protected void addPropertyGridPages(java.util.List<GenericDialogPage> propertyPages) {
		propertyPages.add(new GenericDialogPropertyGridPage(this));
		// Loads columns on first use so the column page gets a non-null list; a later call reuses
		// the cached list.
		this.loadColumns(false);
		propertyPages.add(new GenericDialogTableColumnPropertiesPage(this.columns));
		propertyPages.add(new GenericDialogTableLocationsPage(obj.getLocations()));
		if (ii.getInstanceObject().supportsTablePartitioning() && obj.partitioning) {
			propertyPages.add(new GenericDialogTextAreaPage("%tableInfoPropertyGrid.tablePartitionDefinition", obj.getPartitionDefinition()));
		}
	}
	
	
	/**
	 * General is the first category and name its first property, owner second; the page info
	 * category is ordered second.
	 */
	@Category("%propertyGridGeneralCategory")
	@CategorySortOrder(1)
	@PropertySortOrder(1)
	@DisplayName("%tableInfoPropertyGrid.nameDisplayName")
	@Description("%tableInfoPropertyGrid.nameDescription")
	@Override
	public String getName() {
		return obj.name;
	}
	
	@Category("%propertyGridGeneralCategory")
	@PropertySortOrder(2)
	@DisplayName("%tableInfoPropertyGrid.ownerDisplayName")
	@Description("%tableInfoPropertyGrid.ownerDescription")
	@Override
	public String getOwner() {
		return obj.owner;
	}

	@Category("%propertyGridGeneralCategory")
	@DisplayName("%tableInfoPropertyGrid.createDateDisplayName")
	@Description("%tableInfoPropertyGrid.createDateDescription")
	public String getCreateDate() {
		return obj.create_date;
	}
	
	@Category("%propertyGridGeneralCategory")
	@DisplayName("%tableInfoPropertyGrid.alterDateDisplayName")
	@Description("%tableInfoPropertyGrid.alterDateDescription")
	public String getAlterDate() {
		return obj.alter_date;
	}
	
	@Category("%propertyGridGeneralCategory")
	@DisplayName("%tableInfoPropertyGrid.typeDisplayName")
	@Description("%tableInfoPropertyGrid.typeDescription")
	public String getType() {
		// Surrounding blanks are trimmed before matching, so " s " reads as a system object; a
		// null value matches neither letter and falls through to unknown.
		String worker = obj.system_use;
		
		if (worker != null)
			worker = worker.trim(); // chop surrounding blanks
		
		if ("U".equalsIgnoreCase(worker))
			return Intl.getString("tableInfoPropertyGrid.typeUserObject");
		else if ("S".equalsIgnoreCase(worker))
			return Intl.getString("tableInfoPropertyGrid.typeSystemObject");
		else
			return Intl.getString("tableInfoPropertyGrid.typeUnknown");
	}
	
	@Category("%propertyGridGeneralCategory")
	@DisplayName("%tableInfoPropertyGrid.versionDisplayName")
	@Description("%tableInfoPropertyGrid.versionDescription")
	public String getVersion() {
		return obj.table_version;
	}
	
	@Category("%tableInfoPropertyGrid.pageInfoCategory")
	@CategorySortOrder(2)
	@DisplayName("%tableInfoPropertyGrid.pageSizeDisplayName")
	@Description("%tableInfoPropertyGrid.pageSizeDescription")
	public int getPageSize() {
		return obj.table_pagesize;
	}
	
	@Category("%tableInfoPropertyGrid.advancedCategory")
	@DisplayName("%tableInfoPropertyGrid.rowWidthDisplayName")
	@Description("%tableInfoPropertyGrid.rowWidthDescription")
	public int getRowWidth() {
		return obj.row_width;
	}
	
	@Category("%propertyGridGeneralCategory")
	@DisplayName("%tableInfoPropertyGrid.numberOfRowsDisplayName")
	@Description("%tableInfoPropertyGrid.numberOfRowsDescription")
	public long getNumberOfRows() {
		return obj.num_rows;
	}
	
	@Category("%propertyGridGeneralCategory")
	@DisplayName("%tableInfoPropertyGrid.storageStructureDisplayName")
	@Description("%tableInfoPropertyGrid.storageStructureDescription")
	public String getStorageStructure() {
		// The catalog value is lowercased for display; a null value would throw here instead of
		// showing blank.
		return obj.storage_structure.toLowerCase();
	}
	
	@Category("%tableInfoPropertyGrid.advancedCategory")
	@DisplayName("%tableInfoPropertyGrid.compressionDisplayName")
	@Description("%tableInfoPropertyGrid.compressionDescription")
	public boolean getCompression() {
		return obj.is_compressed;
	}
	
	@Category("%propertyGridGeneralCategory")
	@DisplayName("%tableInfoPropertyGrid.duplicateRowsDisplayName")
	@Description("%tableInfoPropertyGrid.duplicateRowsDescription")
	public String getDuplicateRows() {
		// D maps to duplicates allowed and U to not allowed; trimmed first like the type code, and
		// anything else, including null, reads as unknown.
		String worker = obj.duplicate_rows;
		
		if (worker != null)
			worker = worker.trim(); // chop surrounding blanks
		
		if ("D".equalsIgnoreCase(worker))
			return Intl.getString("tableInfoPropertyGrid.duplicateRowsAllowed");
		else if ("U".equalsIgnoreCase(worker))
			return Intl.getString("tableInfoPropertyGrid.duplicateRowsNotAllowed");
		else
			return Intl.getString("tableInfoPropertyGrid.duplicateRowsUnknown");
	}
	
	@Category("%tableInfoPropertyGrid.pageInfoCategory")
	@DisplayName("%tableInfoPropertyGrid.numberOfPagesDisplayName")
	@Description("%tableInfoPropertyGrid.numberOfPagesDescription")
	public int getNumberOfPages() {
		return obj.number_pages;
	}
	
	@Category("%tableInfoPropertyGrid.pageInfoCategory")
	@DisplayName("%tableInfoPropertyGrid.overflowDataPagesDisplayName")
	@Description("%tableInfoPropertyGrid.overflowDataPagesDescription")
	public int getOverflowDataPages() {
		return obj.overflow_pages;
	}
	
	@Category("%propertyGridGeneralCategory")
	@DisplayName("%tableInfoPropertyGrid.journalingDisplayName")
	@Description("%tableInfoPropertyGrid.journalingDescription")
	public String getJournaling() {
		// Four outcomes: Y enabled, N disabled, C enabled after the next checkpoint, and any other
		// value, null included, reads as not applicable.
		String worker = obj.is_journalled;
		
		if (worker != null)
			worker = worker.trim(); // chop surrounding blanks
		
		if ("Y".equalsIgnoreCase(worker))
			return Intl.getString("tableInfoPropertyGrid.journalingEnabled");
		else if ("N".equalsIgnoreCase(worker))
			return Intl.getString("tableInfoPropertyGrid.journalingDisabled");
		else if ("C".equalsIgnoreCase(worker))
			return Intl.getString("tableInfoPropertyGrid.journalingEnabledAfterNextCheckpoint");
		else
			return Intl.getString("tableInfoPropertyGrid.journalingDoesNotApply");
	}
	
	@Category("%tableInfoPropertyGrid.advancedCategory")
	@DisplayName("%tableInfoPropertyGrid.baseTableForViewDisplayName")
	@Description("%tableInfoPropertyGrid.baseTableForViewDescription")
	public boolean getBaseTableForView() {
		return obj.view_base;
	}
	
	@Category("%tableInfoPropertyGrid.advancedCategory")
	@DisplayName("%tableInfoPropertyGrid.permissionsDisplayName")
	@Description("%tableInfoPropertyGrid.permissionsDescription")
	public Button.State getPermissions() {
		// Permits and integrities are converted through the inherited convertToButtonState so the
		// grid shows them as button states rather than raw flags.
		return convertToButtonState(obj.table_permits);
	}
	
	@Category("%tableInfoPropertyGrid.advancedCategory")
	@DisplayName("%tableInfoPropertyGrid.integrtiesDisplayName")
	@Description("%tableInfoPropertyGrid.integrtiesDescription")
	public Button.State getIntegrities() {
		return convertToButtonState(obj.table_integrities);
	}
	
	@Category("%tableInfoPropertyGrid.advancedCategory")
	@DisplayName("%tableInfoPropertyGrid.optimizerStatisticsDisplayName")
	@Description("%tableInfoPropertyGrid.optimizerStatisticsDescription")
	public boolean getOptimizerStatistics() {
		return obj.table_stats;
	}
	
	@Category("%propertyGridGeneralCategory")
	@DisplayName("%tableInfoPropertyGrid.commentDisplayName")
	@Description("%tableInfoPropertyGrid.commentDescription")
	public String getLongRemark() {
		return obj.long_remark;
	}
	
	/**
	 * Browsable false keeps the type name out of the property grid while still overriding the
	 * inherited getter.
	 */
	@Browsable(false)
	@Override
	public String getObjectTypeName() {
		return obj.objectTypeName;
	}

}
