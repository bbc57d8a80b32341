/*
 * Models one table constraint and loads a table's constraints from catalog queries. The static
 * entry point runs a list handler that turns catalog rows into constraint objects, joining each
 * constraint's text from several ordered segments. A second handler fills in the key column names
 * later, on demand. The row handler keeps one constraint and one text buffer in progress between
 * calls, closing each when the next begins and the last when processing ends.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about a database Constraint.
 */
public class ConstraintObject extends DBMSObject {
    public static enum ConstraintType {
        UNIQUE("U"), PRIMARY("P"), CHECK("C"), REFERENCES("R"), UNKNOWN(" ");
        
        private String dbType;
        
        ConstraintType(String type) {
            this.dbType = type;
        }
        
        /**
         * Scans the constants in declaration order and matches on the stored code; any code with
         * no match, null included, gives UNKNOWN rather than an exception.
         */
        public static ConstraintType fromDBType(String dbType) {
            for (ConstraintType ct : values()) {
                if (ct.dbType.equals(dbType)) {
                    return ct;
                }
            }
            return UNKNOWN;
        }
    }

    public ConstraintType constraintType = ConstraintType.UNKNOWN;
    public String text;
    public List<String> columnNames;
    public String createDate;

    public ConstraintObject() {
        super();
        this.objectTypeName = "constraint";
    }
    
    /**
     * Copies instance and owner from the table and keeps the table as ownerObj, which
     * loadExtendedProperties later casts back to TableObject.
     */
    private ConstraintObject(TableObject tObj, String name) {
        this();
        this.ownerObj = tObj;
        this.instance = tObj.instance;
        this.name = name;
        this.owner = tObj.owner;
    }

    @Override
    public String toString() {
        // A name beginning with "$" is left out, so only the text is shown; otherwise the result
        // is the delimited name, a space, then the text.
        return this.name.startsWith("$")
                ? text
                : String.format("%1$s %2$s", this.instance.delimitIdentifier(this.name), text);
    }

    public static void validateConstraintName(InstanceObject instObj, String name) {
        if (!instObj.isValidKeyConstraintName(name)) {
            throw new IllegalArgumentException(Intl.formatString("object#constraint.invalidName", name));
        }
    }

    /**
     * The constraint and text buffer being built are carried across calls to process, so one
     * handler instance serves one query run.
     */
    private static class ConstraintQueryHandler extends ListQueryHandler<ConstraintObject> {
        ConstraintObject cObjInProgress = null;
        StringBuilder cTextInProgress = null;

        public ConstraintQueryHandler(List<ConstraintObject> list) {
            super(list);
        }

        @Override
        public String getQuery(Object inParam) {
            final TableObject tObj = (TableObject)inParam;
            return new SelectQuery(tObj.instance, "iiconstraints")
                    .addSortedColumn("constraint_name")
                    .addTrimmedColumn("constraint_type")
                    .addTrimmedColumn("create_date")
                    .addTrimmedColumn("system_use")
                    .addSortedColumn("text_sequence")
                    .addColumn("text_segment")
                    .addWhereEquals("schema_name", tObj.owner)
                    .addWhereEquals("table_name", tObj.name)
                    .toString();
        }

        @Override
        public boolean process(IIapi.DataValue[] row, Object inParam) {
            // Column indices follow the order in which getQuery adds columns: name, type, create
            // date, system use, sequence, segment.
            final String constraint_name = CharUtil.delimRtrim(row[0].value);
            final String constraint_type = (String) row[1].value;
            final String create_date = (String) row[2].value;
            final String system_use =(String) row[3].value;
            final long text_sequence = (Long) row[4].value;
            final String text_segment = (String) row[5].value;

            // A sequence of 1 starts a new constraint and closes the previous one by storing its
            // trimmed text. Rows must arrive grouped by constraint with segment 1 first, since a
            // first row with any other sequence has no buffer to append to. Segments "CHECK (a"
            // then " > 0)" give "CHECK (a > 0)".
            if (text_sequence == 1) {
                if (cObjInProgress != null) {
                    cObjInProgress.text = cTextInProgress.toString().trim();
                }
                cTextInProgress = new StringBuilder(text_segment);
                cObjInProgress = new ConstraintObject((TableObject)inParam, constraint_name);
                // The object goes into the list before its fields are filled, and its text is set
                // only when the next constraint starts or processing ends.
                this.list.add(cObjInProgress);
                cObjInProgress.constraintType = ConstraintType.fromDBType(constraint_type);
                if (system_use.equals("G")) {
                    cObjInProgress.sysObj = true;
                }
                cObjInProgress.createDate = create_date;
            } else {
                cTextInProgress.append(text_segment);
            }
            return true;
        }

        /**
         * Closes the last constraint, which no later sequence-1 row will close; with no rows
         * nothing is set.
         */
        @Override
        public void endProcess(IIapi.QueryInfo qInfo, Object inParam) {
            if (cObjInProgress != null) {
                cObjInProgress.text = cTextInProgress.toString().trim();
            }
        }
    }

    public static List<ConstraintObject> getConstraints(TableObject tObj, List<ConstraintObject> list, boolean force) {
        return new ConstraintQueryHandler(list).getObjects(tObj, tObj.getDatabaseName(), force);
    }

    @Override
    public void loadExtendedProperties() {
        // A fresh list on each call keeps repeated loads from appending the same column names
        // twice.
        columnNames = new ArrayList<String>();
        new ConstraintPropertiesQueryHandler().run(instance, this, ((TableObject)ownerObj).getDatabaseName(), true);
    }

    private class ConstraintPropertiesQueryHandler extends QueryHandler {
        @Override
        public String getQuery(Object inParam) {
            ConstraintObject cObj = (ConstraintObject)inParam;
            return new SelectQuery(cObj.instance, "iikeys")
                .addSortedColumn("key_position")
                .addColumn("column_name")
                .addWhereEquals("schema_name", cObj.owner)
                .addWhereEquals("constraint_name", cObj.name)
                .toString();
        }

        @Override
        public boolean process(IIapi.DataValue[] row, Object inParam) {
            ConstraintObject cObj = (ConstraintObject)inParam;
            // row[1] is column_name; row[0] is the key_position column, added only for ordering.
            cObj.columnNames.add(CharUtil.delimRtrim(row[1].value));
            return true;
        }
    }
}
