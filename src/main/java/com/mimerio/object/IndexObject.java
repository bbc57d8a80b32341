/*
 * Lists the indexes of one table from the iiindexes catalog and represents each as an IndexObject
 * that can later be deleted. getIndexes hands a TableObject to an IndexQueryHandler. Its getQuery
 * builds a select filtered on the table's owner and name, and its process turns a returned row
 * into an IndexObject appended to the caller's list. getQuery decides whether four extra columns
 * are selected and records that choice in isDistributed, which process reads again, so getQuery
 * must run before process on the same handler. Catalog codes are mapped onto the nested enums, and
 * a code that is not recognised leaves the field at its default.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Logging;

import java.util.List;

public class IndexObject extends DBMSObject {
    /**
     * Set only by the private constructor, from the owning table; objects made with the public
     * constructor keep null and pass it to delete as it is.
     */
    protected String databaseName = null;

    /**
     * UNKNOWN is kept when the catalog code matches neither YES nor NO, or when the column is not
     * read at all.
     */
    public static enum ThreeState {
        YES, NO, UNKNOWN
    }

    public static enum StorageStructure {
        HASH, ISAM, BTREE, RTREE, UNKNOWN
    }

    public static enum UniqueScope {
        ROWLEVEL, STATEMENTLEVEL, NOTAPPLICABLE
    }

    public static enum SystemUse {
        SYSTEM, USER, GENERATED, UNKNOWN
    }

    public String createDate;
    public StorageStructure storageStructure = StorageStructure.UNKNOWN;
    public ThreeState isCompressed = ThreeState.UNKNOWN;
    public ThreeState keyIsCompressed = ThreeState.UNKNOWN;
    public ThreeState unique = ThreeState.UNKNOWN;
    /**
     * NOTAPPLICABLE remains for distributed databases, where unique_scope is not selected, and for
     * any code other than R and S.
     */
    public UniqueScope uniqueScope = UniqueScope.NOTAPPLICABLE;
    public SystemUse systemUse = SystemUse.UNKNOWN;
    public boolean persistent;
    public int indexPagesize;

    public IndexObject() {
        objectTypeName = "index";
    }

    /**
     * Copies the database name and instance from the table, so that delete later runs against the
     * same database the index was listed from.
     */
    private IndexObject(TableObject tObj, String name, String owner) {
        this();
        ownerObj = tObj;
        databaseName = tObj.getDatabaseName();
        instance = tObj.instance;
        this.name = name;
        this.owner = owner;
    }

    private static class IndexQueryHandler extends ListQueryHandler<IndexObject> {
        /**
         * Written by getQuery and read by process; it keeps the selected column set and the
         * positions parsed from each row in step.
         */
        boolean isDistributed = false;
        public IndexQueryHandler(List<IndexObject> list) {
            super(list);
        }
        @Override
        public String getQuery(Object obj) {
            TableObject tObj = (TableObject)obj;
            DatabaseObject dbObj = (DatabaseObject)tObj.ownerObj;
            isDistributed = dbObj.isDistributed();
            SelectQuery query = new SelectQuery(dbObj.instance, "iiindexes")
            .addSortedColumn("index_owner")
            .addSortedColumn("index_name")
            .addTrimmedColumn("create_date")
            .addTrimmedColumn("storage_structure")
            .addTrimmedColumn("is_compressed")
            .addTrimmedColumn("unique_rule")
            .addColumn("index_pagesize");
            if (!isDistributed) {
                query.addTrimmedColumn("key_is_compressed")
                .addTrimmedColumn("unique_scope")
                .addTrimmedColumn("system_use")
                .addTrimmedColumn("persistent");
            }
            query.addWhereEquals("base_owner", tObj.owner)
            .addWhereEquals("base_name", tObj.name);
            return query.toString();
        }
        @Override
        public boolean process(IIapi.DataValue[] data, Object obj) {
            // Values are read by position, so this order must match the order columns are added in
            // getQuery: owner, name, date, structure, compression, unique rule, page size, then
            // the four optional ones.
            int i = 0;
            String index_owner = CharUtil.rtrim(data[i++].value);
            String index_name = CharUtil.delimRtrim(data[i++].value);
            String create_date = (String) data[i++].value;
            String storage_structure = (String) data[i++].value;
            String is_compressed = (String) data[i++].value;
            String unique_rule = (String) data[i++].value;
            // Unboxed directly, so index_pagesize must arrive as a non-null Integer.
            int index_pagesize = (Integer) data[i++].value;
            IndexObject iObj = new IndexObject((TableObject)obj, index_name, index_owner);
            list.add(iObj);

            iObj.createDate = create_date;
            // Example: "BTREE" gives BTREE, while any string other than the four listed keeps
            // UNKNOWN.
            if (storage_structure.equals("HASH")) iObj.storageStructure = StorageStructure.HASH;
            if (storage_structure.equals("ISAM")) iObj.storageStructure = StorageStructure.ISAM;
            if (storage_structure.equals("BTREE")) iObj.storageStructure = StorageStructure.BTREE;
            if (storage_structure.equals("RTREE")) iObj.storageStructure = StorageStructure.RTREE;
            if (is_compressed.equals("Y")) iObj.isCompressed = ThreeState.YES;
            if (is_compressed.equals("N")) iObj.isCompressed = ThreeState.NO;
            // Unique rule U maps to YES and D to NO; anything else leaves unique as UNKNOWN.
            if (unique_rule.equals("U")) iObj.unique = ThreeState.YES;
            if (unique_rule.equals("D")) iObj.unique = ThreeState.NO;
            iObj.indexPagesize = index_pagesize;

            if (!isDistributed) {
                // These columns are only queried for non-distributed databases
                String key_is_compressed = (String) data[i++].value;
                String unique_scope = (String) data[i++].value;
                String system_use = (String) data[i++].value;
                String persistent = (String) data[i++].value;

                if (key_is_compressed.equals("Y")) iObj.keyIsCompressed = ThreeState.YES;
                if (key_is_compressed.equals("N")) iObj.keyIsCompressed = ThreeState.NO;
                if (unique_scope.equals("R")) iObj.uniqueScope = UniqueScope.ROWLEVEL;
                if (unique_scope.equals("S")) iObj.uniqueScope = UniqueScope.STATEMENTLEVEL;
                if (system_use.equals("S")) iObj.systemUse = SystemUse.SYSTEM;
                if (system_use.equals("G")) iObj.systemUse = SystemUse.GENERATED;
                if (system_use.equals("U")) iObj.systemUse = SystemUse.USER;
                // Only "Y" sets persistent; for any other code, and for distributed databases, it
                // stays false.
                if (persistent.equals("Y")) iObj.persistent = true;
            }

            // For distributed databases systemUse stays UNKNOWN, so sysObj is never set there;
            // USER rows also leave it unset.
            if (iObj.systemUse == SystemUse.SYSTEM || iObj.systemUse == SystemUse.GENERATED) {
                iObj.sysObj = true;
            }
            return true;
        }
    }

    /**
     * Appends to the given list and returns what getObjects returns; refresh is passed through
     * unchanged.
     */
    public static List<IndexObject> getIndexes(TableObject tObj, List<IndexObject> list, boolean refresh) {
        return new IndexQueryHandler(list).getObjects(tObj, tObj.getDatabaseName(), refresh);
    }

    public void delete() {
        Logging.Debug("IndexObject.delete('%1$s')", toString());
        new DeleteOptionsQueryHandler().run(instance, this, databaseName);
    }

    public void delete(DeleteOptions options) {
        Logging.Debug("IndexObject.delete('%1$s')", toString());
        new DeleteOptionsQueryHandler(options).run(instance, this, databaseName);
    }
}
