/*
 * Models one database column: its type, nullability, default, uniqueness and a large set of
 * catalog attributes, and renders it as a column definition for a CREATE statement. Three nested
 * query handlers read the catalogs: one builds the column list for a table, one fills this
 * column's extended fields, and one reads column storage locations. Each handler sets flags in
 * getQuery that its process method reads later, so getQuery must run before process on the same
 * handler instance. Process reads result values by position, so the columns it reads must stay in
 * the exact order and under the same conditions as the columns getQuery selects.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.List;

public class ColumnObject extends DBMSObject 
{
    /**
     * Parsed type of the column; toString and toCreateString dereference it, so it must be set
     * before either is called.
     */
    public ColumnType columnType = null;
    public boolean nullable = false;
    /**
     * When null, toCreateString writes no default clause at all; otherwise it selects which clause
     * is written.
     */
    public DefaultType defaultType = null;
    /**
     * Only used for the DEFAULT_VALUE case; null there is written as the literal null, not left
     * out.
     */
    public String defaultValue = null;
    public boolean unique = false;

    public boolean column_defaults;
    public int key_sequence;

    /**
     * Raw length from the catalog, kept because columnType may store -1 in place of the length for
     * types without one.
     */
    public int column_length;
    public String column_location;

    public List<String> locations;
    private static final String IICOLUMNS = "iicolumns";

    public List<ColumnLocation> columnLocations;

    public String table_name;                // name of table column belongs to
    public String table_owner;                // owner of table column belongs to
    public Short column_collid;                // collation id associated with column
    public int column_sequence;            // sequence value for column
    public String sort_direction;            // column sort direction
    public int column_ingdatatype;            // INGRES data type enumerator for column
    public String column_internal_datatype;    // INGRES data type name for column
    public int column_internal_length;        // internal length of data for column
    public Short column_internal_ingtype;        // internal data type number
    public boolean column_system_maintained;        // indicator if column value is maintained by system
    public boolean column_updateable;            // indicator if column can be updated
    public String column_has_default;            // indicator of which, if any, default exists
    public String column_default_val;            // default value of column if one exists
    public boolean security_audit_key;            // indicator if column is part of security audit key for table
    public boolean column_always_ident;            // indicator if column is define always generated identity
    public boolean column_bydefault_ident;        // indicator if column is define by-default generated identity
    public boolean column_encrypted;        // indicator if column is encrypted
    public int column_encrypt_width;        // width if column is encrypted
    public String column_encrypt_salt;        // salt string for column
    public String column_encrypt_crc;        // CRC if column is encrypted
    public String long_remark;

    /**
     * Marks the object type name; the other constructors chain here so it is always set.
     */
    public ColumnObject()
    {
        this.objectTypeName = "column";
    }
    
    /**
     * Wraps the data type, length and scale into a ColumnType and creates the column with no
     * default value.
     */
    public ColumnObject(TableObject tObj, String name, 
            DataType dataType, int length, int scale, 
            boolean nullable)
    {
        this(tObj, name, new ColumnType(dataType, length, scale), 
                nullable, null);
    }
    
    /**
     * Copies instance, owner and sysObj from the table and keeps the table as ownerObj; the query
     * handlers later cast ownerObj to TableObject, so a column made here must belong to a table.
     */
    public ColumnObject(TableObject tObj, String name,
            ColumnType type, boolean nullable, String dflt)
    {
        this();
        this.ownerObj = tObj;
        this.instance = tObj.instance;
        this.name = name;
        this.owner = tObj.owner;
        this.sysObj = tObj.sysObj;
        columnType = type;
        this.nullable = nullable;
        defaultValue = dflt;
    }

    /**
     * Takes the type as catalog text; the whole string is looked up, so a type name with a
     * trailing time zone phrase still resolves to its DataType.
     */
    private ColumnObject(TableObject tObj, String name,
            String dataType, int length, int scale, 
            boolean nullable)
    {
        this(tObj, name, DataType.find(dataType), length, scale, nullable);
        // For time zone types the text after the first space is the zone phrase; ix > 0 skips a
        // string that starts with a space or has none.
        if(columnType.hasTZ())
        {
            int ix = dataType.indexOf(' ');
            if(ix > 0)
            {
                columnType.setTZ(dataType.substring(ix + 1));
            }
        }
    }
    
    @Override
    public String toString()
    {
        // Produces the identifier, the type text and null or not null, such as a name followed by
        // "(integer, not null)" style text.
        return String.format("%1$s (%2$s, %3$s)",
            instance.delimitIdentifier(name),
            columnType.toString(),
            nullable ? "null" : "not null");
    }

    /**
     * Builds name, type, nullability, optional default clause and optional unique, in that order,
     * separated by single spaces.
     */
    public String toCreateString()
    {        
        StringBuilder buf = new StringBuilder();
        buf.append(instance.delimitIdentifier(name));
        buf.append(' ').append(columnType.toString())
           .append(' ');
        
        // Nullable columns are written as "with null" here, unlike toString, which writes just
        // "null".
        buf.append(nullable ? "with null" : "not null");
        if(defaultType != null)
        {
            switch(defaultType)
            {
            case WITH_DEFAULT:
                buf.append(" with default");
                break;
            case DEFAULT_VALUE:
                buf.append(" default ");
                if(defaultValue == null)
                {
                    buf.append("null");
                }
                else if(columnType.getDataType().isChar())
                {
                    buf.append(CharUtil.addQuotes(defaultValue));
                }
                else
                {
                    buf.append(defaultValue);
                }
                break;
            case NOT_DEFAULT:
                buf.append(" not default");
                break;
            }
        }
        if(unique)
        {
            buf.append(" unique");
        }
        return buf.toString();
    }

    /**
     * Builds one ColumnObject per result row for a table and adds it to the list given at
     * construction.
     */
    private static class ColumnQueryHandler
            extends ListQueryHandler<ColumnObject>
    {
        public ColumnQueryHandler(List<ColumnObject> list)
        {
            super(list);
        }

        /**
         * Set by getQuery and read by process to decide whether row slot 8 (srid) exists.
         */
        private boolean supportsGeos;
        private boolean isDistributed;

        /**
         * The argument must be a TableObject whose ownerObj is a DatabaseObject; the casts fail
         * otherwise.
         */
        public String getQuery(Object obj)
        {
            TableObject tObj = (TableObject) obj;
            DatabaseObject dbObj = (DatabaseObject)tObj.ownerObj;
            isDistributed = dbObj.isDistributed();
            // The spatial variant needs the version check with 10, 1 to pass, a non-distributed
            // database, and the geometry_columns view to exist; all three are required.
            supportsGeos = tObj.instance.checkVersioningRequirementsMet(10, 1, false)
                && !isDistributed
                    && dbObj.getGeometryColumnsViewExists();
            
            if(supportsGeos)
            {
                // Same eight catalog columns as the plain query, prefixed with alias c, plus srid
                // from a left join on geometry_columns matched by column name, owner and table, so
                // non-spatial columns still appear with a null srid.
                SelectQuery query = new SelectQuery(
                    tObj.instance, null, IICOLUMNS, "c")
                .addSortedColumn("c", "column_sequence")
                .addColumn("c", "column_name")
                .addFunctionColumn("c", "column_datatype", "Lower", "Trim")
                .addColumn("c", "column_length")
                .addColumn("c", "column_scale")
                .addColumn("c", "column_nulls")
                .addColumn("c", "column_defaults")
                .addColumn("c", "key_sequence")
                .addColumn("g", "srid")
                .addJoin(new SelectQuery.Join(SelectQuery.JoinType.LEFT, tObj.instance, null, "geometry_columns", "g")
                    .addCondition("c.column_name = g.f_geometry_column")
                    .addCondition("c.table_owner = g.f_table_schema")
                    .addCondition("c.table_name  = g.f_table_name"))
                .addWhereEquals("c", "table_owner", tObj.owner)
                .addWhereEquals("c", "table_name", tObj.name);
                
                    return query.toString();
            }
            
            
            // Selects, by position, column_sequence (0), column_name (1), trimmed lower-cased
            // column_datatype (2), length (3), scale (4), nulls (5), defaults (6) and key_sequence
            // (7), matching what process reads.
            SelectQuery query = new SelectQuery(tObj.instance, IICOLUMNS)
            .addSortedColumn("column_sequence")
            .addColumn("column_name")
            .addFunctionColumn(null, "column_datatype", "Lower", "Trim")
            .addColumn("column_length")
            .addColumn("column_scale")
            .addColumn("column_nulls")
            .addColumn("column_defaults")
            .addColumn("key_sequence")
            .addWhereEquals("table_owner", tObj.owner)
            .addWhereEquals("table_name", tObj.name);
            
            return query.toString();
        }
        
        public boolean process(IIapi.DataValue[] data, Object obj)
        {
            // The type text is passed to the private string constructor, so time zone phrases in
            // it are picked up there.
            ColumnObject cObj = new ColumnObject(
                (TableObject) obj,
                CharUtil.delimRtrim(data[1].value), // column_name
                (String) data[2].value,             // column_datatype
                ((Integer) data[3].value).intValue(), //column_length
                ((Number) data[4].value).intValue(), //column_scale
                toBoolean(data[5].value));          // column_nulls
            // Keeps the catalog length separately since the ColumnType may have replaced it with
            // -1.
            cObj.column_length = (Integer)data[3].value;
              cObj.column_sequence = ((Number)data[0].value).intValue();
              cObj.column_defaults = toBoolean(data[6].value);
              cObj.key_sequence = ((Number)data[7].value).intValue();
              
              // Slot 8 only exists when the spatial query was built, so this must use the flag
              // from the same handler's getQuery.
              if(supportsGeos)
              {
                if(data[8].value != null)
                {
                  // setSRID only stores the value when the type is spatial, so non-spatial columns
                  // are unaffected.
                  cObj.columnType.setSRID((Integer)data[8].value);
                }
                else
                {
                  // A missing srid becomes -1, which ColumnType.toString treats as no srid clause.
                  cObj.columnType.setSRID(-1);
                }
              }
            
            list.add(cObj);
            return true;
        }
    }

    /**
     * Runs the properties query for this column, filling its extended fields in place, then loads
     * its locations only when the instance supports locations; columnLocations stays untouched
     * otherwise.
     */
    public void loadExtendedProperties()
    {
        super.loadExtendedProperties();
        new ColumnPropertiesQueryHandler()
        .run(instance, this, ownerObj.getDatabaseName(), true);
        
        if(instance.supportsLocations())
        {
            columnLocations = 
              new ColumnLocationsQueryHandler(null).getObjects(
                this, 
                ownerObj.getDatabaseName(), 
                false);
        }
    }


    /**
     * Inner, non-static handler: process assigns the enclosing ColumnObject's fields, not those of
     * the obj argument, so it is only correct when run with that same object, as
     * loadExtendedProperties does.
     */
    private class ColumnPropertiesQueryHandler extends QueryHandler
    {
        private TableObject tObj;
        private boolean is93;
        private boolean is100;
        private boolean isDistributed;
        private boolean supportsLocations;

        public String getQuery(Object obj)
        {
            // Column's ownerObj must be a TableObject whose ownerObj is a DatabaseObject.
            ColumnObject columnObject = (ColumnObject)obj;

            tObj = (TableObject) columnObject.ownerObj;
            DatabaseObject dbObj = (DatabaseObject)tObj.ownerObj;
            isDistributed = dbObj.isDistributed();
            is93 = ColumnObject.this.instance.checkVersioningRequirementsMet(9, 3);
            is100 = ColumnObject.this.instance.checkVersioningRequirementsMet(10, 0);
            supportsLocations = ColumnObject.this.instance.supportsLocations();

            // The first five values are read for every database; the rest are added only for
            // non-distributed ones, in the order process expects.
            SelectQuery query = new SelectQuery(dbObj.instance, IICOLUMNS)
                .addColumn(IICOLUMNS, "table_name")                        // name of table column belongs to
                .addColumn(IICOLUMNS, "table_owner")                    // owner of table column belongs to
                .addColumn(IICOLUMNS, "sort_direction")                // sort direction of this column
                .addColumn(IICOLUMNS, "column_ingdatatype")            // INGRES type code of column
                .addColumn("iidbms_comment", "long_remark");        // column comment
            
            if(!isDistributed)
            {
              query.addColumn(IICOLUMNS, "column_collid")    // indicator of column collation
              .addColumn(IICOLUMNS, "column_internal_datatype")// INGRES type name of column
              .addColumn(IICOLUMNS, "column_internal_length")    // internal length of column in bytes
              .addColumn(IICOLUMNS, "column_internal_ingtype")    // internal data type number
              .addColumn(IICOLUMNS, "column_system_maintained")    // indicator if column is maintained by system
              .addColumn(IICOLUMNS, "column_updateable")        // indicator if column can be updated
              .addColumn(IICOLUMNS, "column_has_default")        // indicator of which, if any, default exists
              .addColumn(IICOLUMNS, "column_default_val")        // default value
              .addColumn(IICOLUMNS, "security_audit_key");        // indicator if column is part of the security audit key for the table
              
              // Identity columns are selected only when the version check with 9, 3 passes;
              // process must test the same flag or later indices shift.
              if(is93)
              {
                  query.addColumn(IICOLUMNS, "column_always_ident")
                       .addColumn(IICOLUMNS, "column_bydefault_ident");
              }
              
              if (is100)
              {
                  query.addColumn(IICOLUMNS, "column_encrypted")
                       .addColumn(IICOLUMNS, "column_encrypt_width")
                       .addColumn(IICOLUMNS, "column_encrypt_salt")
                       .addColumn(IICOLUMNS, "column_encrypt_crc")
                       ;
              }
              
              // The location column is added last, so process reads it last.
              if(supportsLocations)
              {
                query.addColumn(IICOLUMNS, "column_location"); // default storage location of column
              }
            }
                    
            // The iitables join supplies table_reltid, which the comment join needs; the
            // iidbms_comment join is a left join, so long_remark is null when the column has no
            // comment.
            query.addJoin(new SelectQuery.Join(SelectQuery.JoinType.FULL, dbObj.instance, "$ingres", "iitables")
                .addCondition("iitables.table_name  = iicolumns.table_name")
                .addCondition("iitables.table_owner = iicolumns.table_owner"))
                    
            .addJoin(new SelectQuery.Join(SelectQuery.JoinType.LEFT, dbObj.instance, "$ingres", "iidbms_comment")
                .addCondition("iidbms_comment.comattid      = iicolumns.column_sequence")
                .addCondition("iidbms_comment.comtype       = 2")
                .addCondition("iidbms_comment.text_sequence = 0")
                .addCondition("iidbms_comment.comtabbase    = iitables.table_reltid"))
    
                .addWhereEquals(IICOLUMNS, "table_name", tObj.name)
                .addWhereEquals(IICOLUMNS, "table_owner", tObj.owner)
                .addWhereEquals(IICOLUMNS, "column_name", columnObject.name);

            return query.toString();
        }
        

        /**
         * Index i walks the row in the order getQuery added columns; every conditional read
         * mirrors a conditional select, so a mismatch would cast the wrong value.
         */
        public boolean process(IIapi.DataValue[] data, Object obj)
        {
            int i = 0;
            table_name = CharUtil.delimRtrim(data[i++].value);    // name of table column belongs to
            table_owner = CharUtil.rtrim(data[i++].value);        // owner of table column belongs to
            sort_direction = (String) data[i++].value;                // sort direction of this column
            column_ingdatatype = ((Number)(data[i++].value)).intValue();    // INGRES type code of column
            long_remark = (String) data[i++].value;
            
            // For a distributed database only the five common values exist, and all other extended
            // fields keep their previous values.
            if(!isDistributed)
            {
              column_collid = (Short)data[i++].value;            // collation id of column
              column_internal_datatype = (String)data[i++].value;        // INGRES type name of column
              column_internal_length = (Integer)data[i++].value;        // internal data length of column
              column_internal_ingtype = (Short)data[i++].value;        // internal data type number
              column_system_maintained = toBoolean(data[i++].value);    // indicator if column is maintained by system
              column_updateable = toBoolean(data[i++].value);        // indicator if column can be updated
              column_has_default = (String)data[i++].value;        // indicator of which, if any, default exists
              column_default_val = (String)data[i++].value;        // default value
              security_audit_key = toBoolean(data[i++].value);        // indicator if column is part of the security audit key for the table
              
              if(is93)
              {
                column_always_ident = toBoolean(data[i++].value);
                column_bydefault_ident = toBoolean(data[i++].value);
              }
              
              if(is100)
              {
                column_encrypted = toBoolean(data[i++].value);
                column_encrypt_width = (Integer)data[i++].value;
                column_encrypt_salt = (String)data[i++].value;
                column_encrypt_crc = (String)data[i++].value;
              }
          
              if(supportsLocations)
              {
                column_location = (String)data[i++].value;
              }
            }
            
            return true;
        }
    }

    /**
     * Returns the table's columns appended to the given list; refresh is passed through to
     * getObjects.
     */
    public static List<ColumnObject> getColumns(TableObject tObj,
            List<ColumnObject> list, boolean refresh)
    {
        return new ColumnQueryHandler(list).getObjects(
                tObj, 
                tObj.getDatabaseName(), 
                refresh);
    }


    /**
     * Reads location rows for every column of the table, as no column filter is set when given a
     * TableObject.
     */
    public static List<ColumnLocation> getColumnLocations(TableObject tObj)
    {      
        return new ColumnLocationsQueryHandler(null).getObjects(tObj, tObj.getDatabaseName(), false);
    }
  
  
    /**
     * Maps rows of iicolumn_locations to ColumnLocation objects; accepts either a ColumnObject,
     * narrowing to that column, or a TableObject.
     */
    private static class ColumnLocationsQueryHandler extends ListQueryHandler<ColumnLocation>
    {
      private TableObject tObj;
      private ColumnObject cObj;

      public ColumnLocationsQueryHandler(List<ColumnLocation> list)
      {
        super(list);
      }

      public String getQuery(Object obj)
      {
        // For a column, its owner table supplies the table name and owner filters.
        if(obj instanceof ColumnObject)
        {
          cObj = (ColumnObject)obj;
          tObj = (TableObject)cObj.ownerObj;
        }
        else //TableObject
        {
          tObj = (TableObject)obj;
        }
          
        SelectQuery query = new SelectQuery(tObj.instance, "$ingres", "iicolumn_locations")

        .addColumn("table_name")        // table name
        .addColumn("table_owner")        // table owner
        .addColumn("column_name")       // column to which the location is associated
        .addColumn("column_sequence")       // column sequence
        .addColumn("location_name")     // name of location assigned to
        .addColumn("loc_sequence")      // sequence number assoc. with location
        .addColumn("is_default")        // Y if location is DEFAULT

            .addWhereEquals("table_name", tObj.name)
            .addWhereEquals("table_owner", tObj.owner);
        
        // cObj is only set when getQuery received a column, so the column_name filter applies just
        // in that case.
        if(cObj != null)
        {
            query.addWhereEquals("column_name",  cObj.name);
        }

        // Rows come back grouped by column sequence and then location sequence, so a column's
        // locations arrive in their assigned order.
        query.addOrderBy("table_owner")
            .addOrderBy("table_name")
            .addOrderBy("column_sequence")
            .addOrderBy("loc_sequence");
            
        
        return query.toString();
      }

      /**
       * Reads the seven values in the order getQuery selected them; names are delimiter-trimmed
       * while owner and location are plain right-trimmed.
       */
      public boolean process(IIapi.DataValue[] data, Object obj)
      {
        ColumnLocation colLocation = new ColumnLocation();
        colLocation.setTableName(CharUtil.delimRtrim(data[0].value));        // table name
        colLocation.setTableOwner(CharUtil.rtrim(data[1].value));            // table owner
        colLocation.setColumnName(CharUtil.delimRtrim(data[2].value));       // column to which the location is associated
        colLocation.setColumnSequence((Integer)data[3].value);                              // column sequence
        colLocation.setLocationName(CharUtil.rtrim(data[4].value));          // name of location assigned to
        colLocation.setLocSequence((Integer)data[5].value);                         // sequence number assoc. with location
        colLocation.setDefaultLocation(toBoolean(data[6].value));                   // Y if location is DEFAULT
        list.add(colLocation);
        return true;
      }
    }



    /**
     * Rejects a name the instance considers invalid with an IllegalArgumentException carrying the
     * localized invalidName message; returns normally otherwise.
     */
    public static void validateColumnName(InstanceObject instance, String name)
    {
        if(!instance.isValidColumnName(name))
        {
            throw new IllegalArgumentException(Intl.formatString(
                    "object#column.invalidName", name));
        }
    }
}
