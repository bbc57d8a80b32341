package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;

import java.util.List;

/**
* Class describing a Key for a given table object
* 
*/
public class StorageKeyObject extends KeyObject
{

    
    // Private constructor to populate this StorageKeyObject Class
    private StorageKeyObject(TableObject tableObj)
    {
        // The key takes the table's name and owner; it has no name of its own.
        ownerObj = tableObj;
        instance = tableObj.instance;
        name = tableObj.name;
        owner = tableObj.owner;
    }

    /**
     * A class used to get the storage key for a given table.
     * Each key may consist of multiple columns
     */
    public static class KeyQueryHandler extends ListQueryHandler<StorageKeyObject>
    {
        /**
         * One object per handler: every row appends to it, so a handler instance must serve only
         * one table.
         */
        StorageKeyObject sko = null;

        public KeyQueryHandler()
        {
            super(null);
        }

        // Query to retrieve the column details for the given Table
        @Override
        public String getQuery(Object obj)
        {
            TableObject tableObj = (TableObject) obj;
	        // Only tables whose unique_rule is 'U' contribute. Rows are sorted by key_sequence, so
	        // columns come out in key order.
	        return new SelectQuery(tableObj.instance, null,
                    	"iitables", "t")
        			.addTable(null, "iicolumns", "c")
        			.addColumn("c", "column_name")
                    .addSortedColumn("c" ,"key_sequence")
                    .addWhere("t.table_name = c.table_name")
                    .addWhere("t.table_owner = c.table_owner")
                    .addWhere("t.unique_rule = 'U'")
                    .addWhere("c.key_sequence <> 0")       // Key_sequence of a column is a non 0 
        			.addWhereEquals("t", "table_owner", tableObj.owner)
        			.addWhereEquals("t", "table_name", tableObj.name).toString();
        }

        // Process the column details.
        @Override
        public boolean process(IIapi.DataValue[] data, Object obj)
        {
            TableObject tableObj = (TableObject) obj;
            // if the sko is not initialized, then do it now.
            if (sko == null)
            { 
               // Created on the first row only. A table with no key rows yields an empty list.
               sko = new StorageKeyObject(tableObj);
               list.add(sko);                            // Add the object[s] to the list 
            }
            sko.columns.add(CharUtil.delimRtrim(data[0].value));  // Column name
            return true;
        }
    }

    // Get the key columns for the given table (tObj)
    public static List<StorageKeyObject> getStorageKeys(TableObject tObj,
                                                        boolean refresh)
    {
        return (new KeyQueryHandler()).getObjects(
                tObj, tObj.getDatabaseName(), refresh);
    }
}
