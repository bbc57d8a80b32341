/*
 * Models one DBMS table as read from the iitables catalog, and builds the SQL to list, describe,
 * create, restructure and drop it. getTables runs TableQueryHandler, which turns each catalog row
 * into a TableObject holding name, owner, system flag and storage structure.
 * loadExtendedProperties then runs TablePropertiesQueryHandler to fill the many iitables fields
 * and, when multi_locations is set, MultiLocationsQueryHandler to fill multiLocationsList. The
 * child lists are loaded on demand by the get* methods. create checks names, runs
 * CreateTableQueryHandler and then ModifyStorageQueryHandler only when it yields a statement, so
 * the create attributes must be set before create is called.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.DDLQueryHandler;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;
import com.mimerio.util.SQLFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TableObject extends DBMSObject {
    /**
     * Resolved once, when the class loads, from the localized resource key; getDefaultTableName
     * returns this value.
     */
    private static final String DEFAULT_TABLE_NAME = Intl.getString("object#table.defaultName");
    /**
     * Used both as the FROM table and as the column qualifier in the catalog queries below.
     */
    public final static String IITABLES = "iitables";
        
    /**
     * Taken from the owning database's real name in the constructor and passed as the target
     * database to every handler run by this class.
     */
    protected String databaseName = null;
    /**
     * Stays null until addColumn or getColumns fills it; create, CreateTableQueryHandler and
     * getFirstNQuery iterate it directly, so it must be non-null before they run.
     */
    public List<ColumnObject> columns = null;
    /**
     * Primary keys are loaded ahead of foreign keys, and CreateTableQueryHandler uses only the
     * first PrimaryKeyObject it meets.
     */
    public List<KeyObject> keys = null;
    public List<ConstraintObject> constraints = null;
    public List<PartitionObject> partitions = null;
    public List<IndexObject> indexes = null;
    public List<RuleObject> rules = null;

    // Table attributes for CREATE TABLE
    public StorageStructure storageStructure = null;
    /**
     * When false, CreateTableQueryHandler adds "nojournaling" to the with clause; the default true
     * adds nothing.
     */
    public boolean journaling = true;
    /**
     * Set by TableQueryHandler from phys_partitions > 0 when partition info is queried; on
     * instances that support partitioning, false makes table creation emit NOPARTITION.
     */
    public boolean partitioning = false;
    public List<PartitionSpecObject> partitionSpecs;    // used for some CreateTable scenarios
    public List<String> partitionColumns; // used for some CreateTable scenarios
    /**
     * When non-empty, the per-column LOCATION clauses are discarded and a single table-level
     * LOCATION = (...) clause is emitted instead.
     */
    public List<String> tableLocationNames;
    /**
     * Consulted only when tableLocationNames is null or empty; it is emitted as
     * LOCATION(DEFAULT)=(...) after any per-column clauses.
     */
    public List<String> defaultColumnLocationNames;
    public HashMap<String, List<String>> columnLocations; // columnNames->locations
    /**
     * When false, CreateTableQueryHandler adds "noduplicates" to the with clause.
     */
    public boolean duplicates = true;
    /**
     * Null or PageSize.DEFAULT emit nothing; any other value emits "page_size = n", using the size
     * from getSize.
     */
    public PageSize pageSize = null;
    
    // iitables
    public String storage_structure;
    public String create_date;
    public String alter_date;
    public String table_type;
    public String table_subtype;
    public String table_version;
    public boolean table_stats;
    public boolean table_indexes;
    public boolean is_readonly;
    public boolean concurrent_access;
    public long num_rows;
    public boolean is_compressed;    
    public boolean key_is_compressed;
    public String duplicate_rows;
    public String unique_rule;
    public int number_pages;
    public int overflow_pages;
    public int row_width;
    /**
     * Filled through Number.longValue, so any integer width the driver returns fits.
     */
    public Long expire_date;
    public String modify_date;
    public String location_name;
    public String table_integrities;
    public String table_permits;
    public String all_to_all;
    public String ret_to_all;
    public String is_journalled;
    public boolean view_base;
    public boolean multi_locations;
    public Short table_ifillpct;
    public Short table_dfillpct;
    public Short table_lfillpct;
    public int table_minpages;
    public int table_maxpages;
    public long table_relstamp1;
    public long table_relstamp2;
    public int table_reltid;
    public int table_reltidx;
    public String unique_scope;
    public int allocation_size;
    public int extend_size;
    public int allocated_pages;
    public String label_granularity;
    public boolean row_security_audit;
    public String security_label;
    public int table_pagesize;
    public Short table_relversion;
    public Integer table_reltotwid;
    public Short table_reltcpri;
    public int tups_per_page;
    public int keys_per_page;
    public int keys_per_leaf;
    public Short phys_partitions;
    public Short partition_dimensions;
    public Integer table_reldatawid;   // Ingres 10.0 and later
    public Integer table_reltotdatawid;// Ingres 10.0 and later
    public boolean encrypted_columns;      // Ingres 10.0 and later
    public Short encryption_version;       // Ingres 10.0 and later
    public String encryption_type;         // Ingres 10.0 and later
    public String system_use;
    public String long_remark;
    // iimulti_locations
    public List<String> multiLocationsList;

    
    /**
     * objectTypeName is the word CreateTableQueryHandler writes after "create ".
     */
    public TableObject() {
        objectTypeName = "table";
    }

    /**
     * Takes the instance and the real database name from dbObj, so later queries reach the same
     * server and database as the parent.
     */
    public TableObject(DatabaseObject dbObj, String name, String owner) {
        this();
        ownerObj = dbObj;
        instance = dbObj.instance;
        databaseName = dbObj.getRealName();
        this.name = name;
        this.owner = owner;
    }

    /**
     * Used only by TableQueryHandler.process. systemUse must not be null because equals is called
     * on it. The object counts as a system object when system_use is "S" or when hasSysObjName
     * matches, for example when the owner is "$ingres".
     */
    private TableObject(DatabaseObject dbObj, String name, String owner, String systemUse, String storageStructure) {
        this(dbObj, name, owner);
        sysObj = systemUse.equals("S") || hasSysObjName();
        this.storage_structure = storageStructure;
        this.storageStructure = StorageStructure.fromDBMSValue(storageStructure);
    }

    /**
     * Return database name
     * 
     * @return the databaseName
     */
    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * The select column positions are fixed: name, owner, trimmed system_use, trimmed
     * storage_structure, then phys_partitions only when requested. TableQueryHandler.process reads
     * data[0] through data[4] by these positions. With filterDatabaseObjects, rows are kept only
     * when resolve_table(owner, name) is non-empty. The ORDER BY uses column positions 2 then 1,
     * which sorts by owner and then by name.
     */
    protected static String getTableQuery(InstanceObject instObj, TableObjectType type,
                                          boolean includePartitionInfo, boolean filterDatabaseObjects) {
        SelectQuery query =
            new SelectQuery(instObj, null, IITABLES, "t")
                .addColumn("table_name").addColumn("table_owner")
                .addTrimmedColumn("system_use").addTrimmedColumn("storage_structure");

        if (includePartitionInfo)
            query.addColumn("phys_partitions");
        query.addWhereEquals("table_type", type.getCharacter());
        if (filterDatabaseObjects) {
            query.addWhere("resolve_table(t.table_owner, t.table_name) != ''");
        }
        query.addOrderByCol(2).addOrderByCol(1); // sort by owner and name

        return query.toString();
    }

    /**
     * The character is written into the table_type filter: 'T' selects tables and 'V' selects
     * views.
     */
    protected static enum TableObjectType {
        TABLE('T'), VIEW('V');
        private char c;
        TableObjectType(char c) { this.c = c; }
        public char getCharacter() { return this.c; }
    };

    /**
     * getQuery stores includePartitionInfo on the handler and process later reads it to decide
     * whether data[4] exists, so getQuery must run for the same database before its rows are
     * processed.
     */
    private static class TableQueryHandler extends ListQueryHandler<TableObject> {
        boolean includePartitionInfo;
        boolean filterDatabaseObjects;

        public TableQueryHandler(List<TableObject> list) {
            super(list);
        }

        @Override public String getQuery(Object obj) {
            DatabaseObject dbObj = (DatabaseObject) obj;
            // The phys_partitions column is requested only when the instance supports partitioning
            // and the database is not distributed.
            this.includePartitionInfo = dbObj.instance.supportsTablePartitioning() && !dbObj.isDistributed();
            this.filterDatabaseObjects = dbObj.instance.getFilterObjects();
            return getTableQuery(dbObj.instance, TableObjectType.TABLE, includePartitionInfo, this.filterDatabaseObjects);
        }

        @Override public boolean process(IIapi.DataValue[] data, Object obj) {
            // The name goes through delimRtrim and the owner through rtrim. system_use and
            // storage_structure are already trimmed by the SQL, so they are passed through
            // unchanged.
            TableObject tObj = new TableObject((DatabaseObject) obj, 
                                               CharUtil.delimRtrim(data[0].value),
                                               CharUtil.rtrim(data[1].value),
                                               (String) data[2].value, 
                                               (String) data[3].value);
            if (includePartitionInfo) {
                // The unboxed Short decides the flag: a count of 0 gives false, and a count of 4
                // gives true.
                short partitionCount = (Short) data[4].value;
                tObj.partitioning = partitionCount > 0;
            }
            this.list.add(tObj);
            return true;
        }
    }

    @Override
    public void loadExtendedProperties() {
        // The properties query has to run first, because it sets multi_locations, and that flag
        // decides whether the location list is loaded.
        new TablePropertiesQueryHandler().run(instance, this, databaseName);
        if (this.multi_locations) {
            populateMultiLocations();
        }
    }

    /**
     * Non-static, so it can read TableObject.this.instance. The column order in getQuery must
     * match the read order in process exactly. The two flags set in getQuery decide how many
     * trailing columns both sides handle: 39 for distributed databases, 54 otherwise, and 59 when
     * newColumnSupport also holds.
     */
    private class TablePropertiesQueryHandler extends QueryHandler {

        private boolean isDistributed = false;
        private boolean newColumnSupport = false;

        @Override public String getQuery(Object obj) {
            TableObject tableObject = (TableObject) obj;
            DatabaseObject dbObj = (DatabaseObject) tableObject.ownerObj;
            // A distributed database gets only the 39 base columns, up to and including
            // long_remark.
            isDistributed = dbObj.isDistributed();
            // This flag enables the five encryption and data-width columns, and only
            // non-distributed databases reach that branch.
            newColumnSupport = TableObject.this.instance.checkVersioningRequirementsMet(10, 0);
            SelectQuery query =
                new SelectQuery(dbObj.instance, IITABLES)
                    .addColumn(IITABLES, "create_date")
                    .addColumn(IITABLES, "alter_date")
                    .addColumn(IITABLES, "table_type")
                    .addColumn(IITABLES, "table_subtype")
                    .addColumn(IITABLES, "table_version")
                    .addColumn(IITABLES, "system_use")
                    .addColumn(IITABLES, "table_stats")
                    .addColumn(IITABLES, "table_indexes")
                    .addColumn(IITABLES, "is_readonly")
                    .addColumn(IITABLES, "num_rows")
                    .addColumn(IITABLES, "is_compressed")
                    .addColumn(IITABLES, "duplicate_rows")
                    .addColumn(IITABLES, "unique_rule")
                    .addColumn(IITABLES, "number_pages")
                    .addColumn(IITABLES, "overflow_pages")
                    .addColumn(IITABLES, "row_width")
                    .addColumn(IITABLES, "expire_date")
                    .addColumn(IITABLES, "modify_date")
                    .addColumn(IITABLES, "location_name")
                    .addColumn(IITABLES, "table_integrities")
                    .addColumn(IITABLES, "table_permits")
                    .addColumn(IITABLES, "all_to_all")
                    .addColumn(IITABLES, "ret_to_all")
                    .addColumn(IITABLES, "is_journalled")
                    .addColumn(IITABLES, "view_base")
                    .addColumn(IITABLES, "multi_locations")
                    .addColumn(IITABLES, "table_ifillpct")
                    .addColumn(IITABLES, "table_dfillpct")
                    .addColumn(IITABLES, "table_lfillpct")
                    .addColumn(IITABLES, "table_minpages")
                    .addColumn(IITABLES, "table_maxpages")
                    .addColumn(IITABLES, "table_relstamp1")
                    .addColumn(IITABLES, "table_relstamp2")
                    .addColumn(IITABLES, "table_reltid")
                    .addColumn(IITABLES, "table_reltidx")
                    .addColumn(IITABLES, "table_pagesize")
                    .addColumn(IITABLES, "table_relversion")
                    .addColumn(IITABLES, "table_reltotwid")
                    .addColumn("iidbms_comment", "long_remark");

            // These 15 columns follow long_remark in both getQuery and process, and the nested
            // newColumnSupport block adds its five after them.
            if (!isDistributed) {
                query.addColumn(IITABLES, "concurrent_access")
                     .addColumn(IITABLES, "key_is_compressed")
                     .addColumn(IITABLES, "unique_scope")
                     .addColumn(IITABLES, "allocation_size")
                     .addColumn(IITABLES, "extend_size")
                     .addColumn(IITABLES, "allocated_pages")
                     .addColumn(IITABLES, "label_granularity")
                     .addColumn(IITABLES, "row_security_audit")
                     .addColumn(IITABLES, "security_label")
                     .addColumn(IITABLES, "table_reltcpri")
                     .addColumn(IITABLES, "tups_per_page")
                     .addColumn(IITABLES, "keys_per_page")
                     .addColumn(IITABLES, "keys_per_leaf")
                     .addColumn(IITABLES, "phys_partitions")
                     .addColumn(IITABLES, "partition_dimensions");

                if (newColumnSupport) {
                    query.addColumn(IITABLES, "encrypted_columns")
                         .addColumn(IITABLES, "encryption_version")
                         .addColumn(IITABLES, "encryption_type")
                         .addColumn(IITABLES, "table_reldatawid")
                         .addColumn(IITABLES, "table_reltotdatawid");
                }
            }
            
            
            // The LEFT join keeps the table row even when it has no comment, in which case
            // long_remark is null. comtype = 1 and text_sequence = 0 restrict the join to the
            // first comment segment attached to this table's reltid.
            query.addJoin(
                new SelectQuery.Join(SelectQuery.JoinType.LEFT, dbObj.instance, "$ingres", "iidbms_comment")
                               .addCondition("iidbms_comment.comtabbase    = iitables.table_reltid")
                               .addCondition("iidbms_comment.comtype       = 1")
                               .addCondition("iidbms_comment.text_sequence = 0")
            );

            // Filtering on both name and owner targets this single table; process writes every row
            // it receives into the same object.
            query.addWhereEquals(IITABLES, "table_name", tableObject.name)
                 .addWhereEquals(IITABLES, "table_owner", tableObject.owner);

            return query.toString();
        };

        @Override public boolean process(IIapi.DataValue[] data, Object obj) {
            TableObject tableObject = (TableObject) obj;
            
            // i walks the result columns in select order. long_remark is at index 38,
            // concurrent_access at 39, and encrypted_columns at 54.
            int i = 0;
            tableObject.create_date = (String) data[i++].value;
            tableObject.alter_date = (String) data[i++].value;
            tableObject.table_type = (String) data[i++].value;
            tableObject.table_subtype = (String) data[i++].value;
            tableObject.table_version = (String) data[i++].value;
            tableObject.system_use = (String) data[i++].value;
            tableObject.table_stats = toBoolean(data[i++].value);
            tableObject.table_indexes = toBoolean(data[i++].value);
            tableObject.is_readonly = toBoolean(data[i++].value);
            // Number.longValue accepts whichever integer type the driver returns for num_rows.
            tableObject.num_rows = ((Number)data[i++].value).longValue();
            tableObject.is_compressed = toBoolean(data[i++].value);
            tableObject.duplicate_rows = (String) data[i++].value;
            tableObject.unique_rule = (String) data[i++].value;
            tableObject.number_pages = (Integer) data[i++].value;
            tableObject.overflow_pages = (Integer) data[i++].value;
            tableObject.row_width = (Integer) data[i++].value;
            tableObject.expire_date = ((Number)data[i++].value).longValue();
            tableObject.modify_date = (String) data[i++].value;
            tableObject.location_name = (String) data[i++].value;
            tableObject.table_integrities = (String) data[i++].value;
            tableObject.table_permits = (String) data[i++].value;
            tableObject.all_to_all = (String) data[i++].value;
            tableObject.ret_to_all = (String) data[i++].value;
            tableObject.is_journalled = (String) data[i++].value;
            tableObject.view_base = toBoolean(data[i++].value);
            tableObject.multi_locations = toBoolean(data[i++].value);
            tableObject.table_ifillpct = (Short) data[i++].value;
            tableObject.table_dfillpct = (Short) data[i++].value;
            tableObject.table_lfillpct = (Short) data[i++].value;
            tableObject.table_minpages = (Integer) data[i++].value;
            tableObject.table_maxpages = (Integer) data[i++].value;
            tableObject.table_relstamp1 = ((Number)data[i++].value).longValue();
            tableObject.table_relstamp2 = ((Number)data[i++].value).longValue();
            tableObject.table_reltid = ((Integer)data[i++].value);
            tableObject.table_reltidx = ((Integer)data[i++].value);
            tableObject.table_pagesize = ((Integer)data[i++].value);
            tableObject.table_relversion = ((Short)data[i++].value);
            tableObject.table_reltotwid = ((Integer)data[i++].value);
            tableObject.long_remark = (String)data[i++].value;

            // This must mirror the isDistributed and newColumnSupport guards in getQuery, or every
            // later index would read the wrong column.
            if (!isDistributed) {
                tableObject.concurrent_access = toBoolean(data[i++].value);
                tableObject.key_is_compressed = toBoolean(data[i++].value);
                tableObject.unique_scope = (String) data[i++].value;
                tableObject.allocation_size = (Integer) data[i++].value;
                tableObject.extend_size = (Integer) data[i++].value;
                tableObject.allocated_pages = (Integer) data[i++].value;
                tableObject.label_granularity = (String) data[i++].value;
                tableObject.row_security_audit = toBoolean(data[i++].value);
                tableObject.security_label = (String) data[i++].value;
                tableObject.table_reltcpri = (Short)data[i++].value;
                tableObject.tups_per_page = (Integer)data[i++].value;
                tableObject.keys_per_page = (Integer)data[i++].value;
                tableObject.keys_per_leaf = (Integer)data[i++].value;
                tableObject.phys_partitions = (Short)data[i++].value;
                tableObject.partition_dimensions = (Short)data[i++].value;
                
                if (newColumnSupport) {
                    tableObject.encrypted_columns = toBoolean(data[i++].value);
                    tableObject.encryption_version = (Short)data[i++].value;
                    tableObject.encryption_type = (String)data[i++].value;
                    tableObject.table_reldatawid = (Integer)data[i++].value;
                    tableObject.table_reltotdatawid = (Integer)data[i++].value;
                }
            }

            return true;
        }
    }

    /**
     * Runs TableQueryHandler against the database's real name and returns the list that getObjects
     * produces; refresh is passed through to getObjects unchanged.
     */
    public static List<TableObject> getTables(DatabaseObject dbObj, List<TableObject> list, boolean refresh) {
        return new TableQueryHandler(list).getObjects(dbObj, dbObj.getRealName(), refresh);
    }

    /**
     * Creates the list on first use, so a table built column by column starts with null and
     * becomes a list on the first add.
     */
    public void addColumn(ColumnObject c) {
        if (this.columns == null) this.columns = new ArrayList<ColumnObject>();
        this.columns.add(c);
    }
    
    /**
     * Null is stored without any check. On an isVW instance the structure must be forVW. On an
     * instance that is neither isVW nor isX100 it must be forIngres. On an isX100 instance either
     * forX100 or forIngres is accepted. A mismatch throws IllegalArgumentException with a
     * localized message.
     */
    public void setStorageStructure(StorageStructure storage) {
        if (storage != null) {
            if (instance.isVW() && !storage.forVW() ||
                (!instance.isVW() && !instance.isX100() && !storage.forIngres()) ||
                (instance.isX100() && !storage.forX100() && !storage.forIngres())) 
            {
                throw new IllegalArgumentException(Intl.formatString("object#table.incorrectStructure", storage));
            }
        }
        this.storageStructure = storage;
    }

    /**
     * Is a Vector/X100 table?
     */
    public boolean isX100Table() {
        // Answers true only on isVW or isX100 instances whose structure is one of the four
        // columnar kinds. On those instances storageStructure must be non-null, because switching
        // on a null enum throws NullPointerException.
        if (instance.isVW() || instance.isX100()) {
            switch(this.storageStructure) {
                case X100: 
                case X100_ROW: 
                case VECTORWISE: 
                case VECTORWISE_ROW: 
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Passes the current list and the refresh flag to the static loader and stores whatever list
     * it returns.
     */
    public void getColumns(boolean refresh) {
        this.columns = ColumnObject.getColumns(this, columns, refresh);
    }

    public void addKey(KeyObject key) {
        if (this.keys == null) {
            this.keys = new ArrayList<KeyObject>();
        }
        this.keys.add(key);
    }
    
    public void getKeys(boolean refresh) {
        // Keys are loaded when the list is null or when refresh is true. Primary keys are added
        // before foreign keys, and
        // CreateTableQueryHandler uses the first PrimaryKeyObject it finds.
        if (this.keys == null || refresh) {
            if (this.keys == null) {
                this.keys = new ArrayList<KeyObject>();
            } else {
                // Clearing in place keeps the same list object, so any other holder of this list
                // sees the reloaded keys.
                this.keys.clear();
            }
            this.keys.addAll(PrimaryKeyObject.getPrimaryKeys(this, false));
            this.keys.addAll(ForeignKeyObject.getForeignKeys(this, false));
        }
    }

    public void getConstraints(boolean refresh) {
        this.constraints = ConstraintObject.getConstraints(this, constraints, refresh);
    }

    public void getPartitions(boolean refresh) {
        this.partitions = PartitionObject.getPartitions(this, partitions, refresh);
    }

    public void getIndexes(boolean refresh) {
        this.indexes = IndexObject.getIndexes(this, indexes, refresh);
    }

    public void getRules(boolean refresh) {
        this.rules = RuleObject.getRules(this, rules, refresh);
    }

    /**
     * Builds "create <type> <name> ( columns [, composite primary key] ) with a,b,...". The with
     * items cover structure, journaling, duplicates, page size, locations and partitioning, each
     * added only when it differs from the default or the instance supports it.
     */
    public static class CreateTableQueryHandler extends DDLQueryHandler {

        @Override public String getQuery(Object obj) {
            TableObject tObj = (TableObject) obj;
            InstanceObject instObj = tObj.instance;
            boolean locationSupportEnabled = instObj.supportsLocations();
            StringBuilder locationBuf = null;
            boolean firstLocation = true;

            if (locationSupportEnabled) {
                locationBuf = new StringBuilder();
            }

            boolean partitionSupportEnabled = instObj.supportsTablePartitioning();

            // table header
            StringBuilder buf = new StringBuilder("create ");
            buf.append(tObj.objectTypeName);
            buf.append(' ').append(tObj.toString());
            buf.append(" (");
            // pko is the first primary key found, and primaryKeyCount is its column count; a count
            // of 0 means no primary key clause is emitted.
            PrimaryKeyObject pko = null;
            int primaryKeyCount = 0;

            // probe for primary key
            if (tObj.keys != null) {
                for (KeyObject key : tObj.keys) {
                    if (key instanceof PrimaryKeyObject) {
                        pko = (PrimaryKeyObject) key;
                        primaryKeyCount = pko.columns.size();
                        break;
                    }
                }
            }

            // column definitions
            boolean hasColumns = false;
            // tObj.columns must be non-null here, since the loop runs over it without a check.
            for (ColumnObject c : tObj.columns) {
                if (hasColumns) buf.append(", ");
                hasColumns = true;
                buf.append(c.toCreateString());
                // A single-column key is written inline right after that column's definition. pko
                // is non-null whenever primaryKeyCount is 1, so the indexOf call is reached only
                // when a key exists.
                if (primaryKeyCount == 1 && pko.columns.indexOf(c.name) >= 0)
                    buf.append(' ').append(pko.objectTypeName); // inlined primary key
                // Each column that has locations adds one "LOCATION(col)=(...)" entry to
                // locationBuf. firstLocation places ", " only between entries, and later tells the
                // default-location branch whether a separator is needed.
                if (locationSupportEnabled && 
                    c.locations != null && 
                    c.locations.size() > 0) 
                {
                    if (firstLocation) {
                        firstLocation = false;
                    } else {
                        locationBuf.append(", ");
                    }
                    locationBuf.append("LOCATION(");
                    locationBuf.append(c.name);
                    locationBuf.append(")=(");
                    locationBuf.append(CharUtil.makeSimpleStringList(c.locations));
                    locationBuf.append(")");
                }
            }

            // standalone composite primary key (if any)
            if (primaryKeyCount > 1) {
                buf.append(", ").append(pko.objectTypeName).append(" (");
                int last = 0;
                for (String colName : pko.columns) {
                    buf.append(instObj.delimitIdentifier(colName));
                    last = buf.length();
                    buf.append(", ");
                }
                buf.replace(last, buf.length(), ")");
            }

            buf.append(" )");  // close column list

            // table attributes
            List<String> withs = new ArrayList<String>();

            // On an isVW instance, VECTORWISE and VECTORWISE_ROW are kept, DEFAULT becomes
            // VECTORWISE, and every other structure becomes HEAP. Any non-HEAP row structure is
            // then applied later by ModifyStorageQueryHandler.
            if (tObj.instance.isVW() && tObj.storageStructure != null) {
                // choose the storage structure for the "with" clause
                StorageStructure stor = null;
                switch(tObj.storageStructure) {
                    case VECTORWISE: 
                    case VECTORWISE_ROW: 
                        stor = tObj.storageStructure;
                        break;
                    case DEFAULT: 
                        stor = StorageStructure.VECTORWISE;
                        break;
                    default: 
                        stor = StorageStructure.HEAP;
                        break;
                }
                if (stor != null) withs.add(String.format("structure = %1$s", stor.getTypeName()));
            }
            // On an isX100 instance, only X100 and X100_ROW are kept; DEFAULT and every other
            // structure are written as HEAP.
            if (tObj.instance.isX100() && tObj.storageStructure != null) {
                StorageStructure stor = null;
                switch(tObj.storageStructure) {
                    case X100: 
                    case X100_ROW: 
                        stor = tObj.storageStructure;
                        break;
                    default: 
                        stor = StorageStructure.HEAP;
                        break;
                }
                if (stor != null) withs.add(String.format("structure = %1$s", stor.getTypeName()));
            }
            if (!tObj.journaling) withs.add("nojournaling");
            if (!tObj.duplicates) withs.add("noduplicates");
            if (tObj.pageSize != null && tObj.pageSize != PageSize.DEFAULT)
                withs.add(String.format("page_size = %1$d", tObj.pageSize.getSize()));

            // ... locations
            if (locationSupportEnabled) {
                // Table-level names win over per-column and default-column locations.
                if (tObj.tableLocationNames != null && tObj.tableLocationNames.size() > 0) {
                    // it's OK to leave locationBuf buffer content
                    // because we fully replace it here
                    locationBuf.setLength(0);
                    locationBuf.append(String.format("LOCATION = (%1$s)",
                                                     CharUtil.makeSimpleStringList(tObj.tableLocationNames)));
                } else if (tObj.defaultColumnLocationNames != null && 
                                tObj.defaultColumnLocationNames.size() > 0) 
                { 
                    // append only if at least one "LOCATION(column)" 
                    // clause defined above
                    if (!firstLocation) locationBuf.append(", ");
                    locationBuf.append(String.format("LOCATION(DEFAULT)=(%1$s)",
                                            CharUtil.makeSimpleStringList(tObj.defaultColumnLocationNames)));
                }
                // When no location of any kind was given, the buffer is empty and no location item
                // is added.
                if (locationBuf.length() > 0) {
                    withs.add(locationBuf.toString());
                }
            }

            // For example, partitionColumns [a] with specs s1 and s2 gives "PARTITION = (HASH ON a
            // <s1 SQL>, <s2 SQL>)", where each spec is rendered by its getSQL and the specs are
            // joined by ", ".
            if (partitionSupportEnabled) {
                // ... partitions
                if (!tObj.partitioning) {
                    withs.add("NOPARTITION");
                } else {
                    StringBuilder partitionBuf = new StringBuilder();
                    partitionBuf.append("PARTITION = (HASH ");
                    boolean first = true;
                    // ... partitionColumns
                    if (tObj.partitionColumns != null && tObj.partitionColumns.size() > 0) {
                        partitionBuf.append(String.format("ON %1$s ",
                                                          CharUtil.makeSimpleStringList(tObj.partitionColumns)));
                    }
                    // Add partitioning details here
                    first = true;
                    if (tObj.partitionSpecs != null && tObj.partitionSpecs.size() > 0) {
                        for (PartitionSpecObject partitionSpec : tObj.partitionSpecs) {
                            if (first) {
                                first = false;
                            } else {
                                partitionBuf.append(", ");
                            }
                            partitionBuf.append(partitionSpec.getSQL());
                        }
                    }
                    partitionBuf.append(")");
                    withs.add(partitionBuf.toString());
                }
            }


            // Items are joined with bare commas, and the final comma is removed. For example,
            // ["nojournaling", "page_size = 8192"] becomes " with nojournaling,page_size = 8192".
            if (withs.size() > 0) {
                buf.append(" with ");
                for (String w: withs) {
                    buf.append(w);
                    buf.append(',');
                }
                buf.deleteCharAt(buf.length()-1);
            }

            String query = buf.toString();
            Logging.Debug("CreateTableQueryHandler.getQuery: '%1$s'", query);
            return query;
        }
    }

    /**
     * Returns null when no follow-up statement is needed; otherwise it returns "modify <table> to
     * <typeName>". For example, BTREE on an instance that is neither isVW nor isX100 yields a
     * modify statement.
     */
    public static class ModifyStorageQueryHandler extends DDLQueryHandler {

        @Override public String getQuery(Object obj) {
            TableObject tObj = (TableObject) obj;
            if (tObj.storageStructure == null) return null;

            // No modify needed for structures already set by "CREATE TABLE WITH"
            switch(tObj.storageStructure) {
                case X100: 
                case X100_ROW: 
                case VECTORWISE: 
                case VECTORWISE_ROW: 
                case DEFAULT: 
                    return null;
                case HEAP:
                    // On isVW and isX100 instances, CreateTableQueryHandler already wrote HEAP in
                    // the with clause. On other instances HEAP falls through to the default branch
                    // and is applied with a modify.
                    if (tObj.instance.isVW() || tObj.instance.isX100()) return null;
                    /* no break */
                default:
                    return String.format("modify %1$s to %2$s", 
                                         tObj.toString(), tObj.storageStructure.getTypeName());
            }
        }
    }

    /**
     * The instance's isValidTableName decides validity, and a rejected name throws
     * IllegalArgumentException with a localized message.
     */
    public static void validateTableName(InstanceObject instance, String name) {
        if (!instance.isValidTableName(name)) {
            throw new IllegalArgumentException(Intl.formatString("object#table.invalidName", name));
        }
    }

    /**
     * Every name is checked before any SQL is sent, so an invalid column name leaves no partly
     * created table. modify.getQuery is evaluated here only to decide whether the modify step runs
     * at all.
     */
    public void create(InstanceObject instance) {
        validateTableName(instance, this.name);
        for(ColumnObject colObj: columns) {
            ColumnObject.validateColumnName(instance, colObj.name);
        }
        Logging.Debug("TableObject.create('%1$s')", this.toString());
        new CreateTableQueryHandler().run(instance, this, databaseName);
        ModifyStorageQueryHandler modify = new ModifyStorageQueryHandler();
        if (modify.getQuery(this) != null ) {
            modify.run(instance, this, databaseName);
        }
    }

    /**
     * Returns the same CREATE text that create would run, without executing it; the follow-up
     * modify statement is not part of the result.
     */
    public String getCreationSQL() {
        return new CreateTableQueryHandler().getQuery(this);
    }

    /**
     * Uses DeleteOptionsQueryHandler with its no-argument constructor; the overload below passes
     * explicit options.
     */
    public void delete() {
        Logging.Debug("TableObject.delete('%1$s')", this.toString());
        new DeleteOptionsQueryHandler().run(instance, this, databaseName);
    }
    
    public void delete(DeleteOptions options) {
        Logging.Debug("TableObject.delete('%1$s')", this.toString());
        new DeleteOptionsQueryHandler(options).run(instance, this, databaseName);
    }

    /**
     * Get "First N" query
     * @param numberRows how many rows
     */
    public String getFirstNQuery(int numberRows) {
        SelectQuery query = new SelectQuery(instance, this.owner, this.name);
        query.addFirstN(numberRows);
        for (ColumnObject column: columns) {
            DataType type = column.columnType.getDataType();
            boolean isByte = (type == DataType.BYTE || type == DataType.BYTE_VARYING);
            String colName = CharUtil.delimitIdentifier(column.name, false);
            if (column.columnType.isGeos()) {
                query.addVarcharFunctionColumn(column.name, 100, colName, "AsText");
            } else if (column.columnType.isLong() || isByte) {
                query.addVarcharFunctionColumn(column.name, 100, colName, "Hex");
            } else {
                query.addColumn(column.name);
            }
        }
        return new SQLFormatter().formatSQL(query.toString()) + ";\n";
    }

    /**
     * Counts the "$ingres"-owned catalog rows whose names appear in the list, and returns true
     * only when the count equals names.length. A name repeated in the array therefore makes the
     * result false. The method reads result.get(0), so it relies on the count query returning its
     * single row.
     */
    public static boolean systemTablesExist(String[] names, DatabaseObject dbObj) {
        List<Integer> result = new CheckTableExistenceQueryHandler().getObjects(dbObj.instance, names, dbObj.getRealName(), false);
        return result.get(0) == names.length;
    }
    
    public static boolean systemTablesExist(String[] names, String databaseName, InstanceObject instObj) {
        List<Integer> result = new CheckTableExistenceQueryHandler().getObjects(instObj, names, databaseName, false);
        return result.get(0) == names.length;
    }

    /**
     * Yields one Integer: the COUNT(*) of "$ingres"-owned iitables rows whose table_name is in the
     * given array.
     */
    private static class CheckTableExistenceQueryHandler extends ListQueryHandler<Integer> {

        public CheckTableExistenceQueryHandler() {
            super(null);
        }

        @Override
        public String getQuery(Object obj) {
            String[] names = (String[]) obj;
            SelectQuery query =
                new SelectQuery(currentInstance, IITABLES)
                    .addCountAll()
                    .addWhereInList("table_name", names, false)
                    .addWhereEquals("table_owner", "$ingres");
            return query.toString();
        }

        @Override
        public boolean process(IIapi.DataValue[] data, Object obj) {
            list.add((Integer)data[0].value);
            return true;
        }
    }

    public static String getDefaultTableName() {
        return DEFAULT_TABLE_NAME;
    }


    /**
     * Is it system table?
     * @return true if it is system table
     */
    @Override
    public boolean hasSysObjName() {
        // Adds a case-insensitive check for the "$ingres" owner to the inherited rule, and a null
        // owner does not match.
        return super.hasSysObjName() 
            || (owner != null && owner.equalsIgnoreCase("$ingres"))
            ;
    }

    public String getPartitionDefinition() {
        return PartitionObject.getPartitionsDefinition(this);
    }
    
    /**
     * Each call replaces multiLocationsList with a freshly queried list.
     */
    public void populateMultiLocations() {
        multiLocationsList = new MultiLocationsQueryHandler(null).getObjects(this, getDatabaseName(), false);
    }

    /**
     * Selects the extra location names for one table from iimulti_locations, ordered by
     * loc_sequence and right-trimmed.
     */
    private static class MultiLocationsQueryHandler extends ListQueryHandler<String> {

        public MultiLocationsQueryHandler(List<String> list) {
            super(list);
        }

        @Override
        public String getQuery(Object obj) {
            TableObject tObj = (TableObject) obj;
            SelectQuery query =
                new SelectQuery(tObj.instance, "$ingres", "iimulti_locations")
                        .addColumn("location_name")
                        .addWhereEquals("table_name", tObj.name)
                        .addWhereEquals("table_owner", tObj.owner)
                        .addOrderBy("loc_sequence");
            return query.toString();
        }

        @Override
        public boolean process(IIapi.DataValue[] data, Object obj) {
            list.add(CharUtil.rtrim(data[0].value));
            return true;
        }
    }
    
    /**
     * Returns null when location_name is null or empty. Otherwise the primary location comes
     * first, followed by the extra locations when multi_locations is set, which are loaded on
     * first need. For example, location_name L1 with extras [L2, L3] gives [L1, L2, L3].
     */
    public List<String> getLocations() {
        if (location_name == null || location_name.isEmpty())
            return null;
        List<String> result = new ArrayList<String>();
        result.add(location_name);
        if (multi_locations) {
            if (multiLocationsList == null) {
                populateMultiLocations();
            }
            for(String location: multiLocationsList) {
                result.add(location);
            }
        }
        return result;
    }
}
