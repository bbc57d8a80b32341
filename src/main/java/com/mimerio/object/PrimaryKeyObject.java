package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;

import java.util.List;

/**
 * A table's primary key constraint and its ordered column names.
 */
public class PrimaryKeyObject extends KeyObject {

/**
 * PrimaryKeyObject constructor.
 */
public PrimaryKeyObject(TableObject tableObj, String name) {
	objectTypeName = "PRIMARY KEY";
	ownerObj = tableObj;
	instance = tableObj.instance;
	this.name = name;
	owner = tableObj.owner;
}

/**
 * KeyQueryHandler
 * Handles query processing for the PrimaryKeyObject.getPrimaryKeys method.
 */
public static class KeyQueryHandler extends ListQueryHandler<PrimaryKeyObject> {
	/**
	 * Created on the first row only, so every later row adds a column to this one key. A handler
	 * instance must not be reused for another table.
	 */
	PrimaryKeyObject pko = null;
	/**
	 * KeyQueryHandler constructor.
	 */
	public KeyQueryHandler() {
		super(null);
	}
	/**
	 * getQuery
	 * Return the queryQuery clause.
	 * @param ownerObj Object
	 * @return String
	 */
	@Override
	public String getQuery(Object ownerObj) {
		TableObject tableObj = (TableObject)ownerObj;
		// DISTINCT drops the duplicate rows the join with iiconstraints can produce. Sorting by
		// key_position keeps the columns in key order.
		return new SelectQuery(tableObj.instance, null, "iikeys", "p")
				.addTable(null, "iiconstraints", "c")
				.setDistinct(true)
				.addColumn("p", "constraint_name")
				.addColumn("p", "column_name")
				.addSortedColumn("p", "key_position")
				.addWhere("c.constraint_type = 'P'")
				.addWhere("p.constraint_name = c.constraint_name")
				.addWhere("p.schema_name = c.schema_name")
				.addWhereEquals("p", "schema_name", tableObj.owner)
				.addWhereEquals("p", "table_name", tableObj.name)
				.toString();
	}
	/**
	 * process
	 * Create a PrimaryKeyObject and add it to the list.
	 * @param row DataValue[]
	 * @param ownerObj Object
	 * @return boolean
	 */
	@Override
	public boolean process(IIapi.DataValue[] row, Object ownerObj) {
		TableObject tableObj = (TableObject)ownerObj;
		if (pko == null) {
			pko = new PrimaryKeyObject(
				tableObj, CharUtil.delimRtrim(row[0].value));
			list.add(pko);
		}
		pko.columns.add(CharUtil.delimRtrim(row[1].value));
		return true;
	}
}// end KeyQueryHandler

/**
 * getPrimaryKeys
 * Return a list of primary keys for the given table.
 * @return List<PrimaryKeyObject>
 */
public static List<PrimaryKeyObject> getPrimaryKeys(TableObject tObj,
		boolean refresh) {
	// A new handler on each call, so the cached key object never carries over between calls.
	KeyQueryHandler queryHandler = new KeyQueryHandler();
	return queryHandler.getObjects(tObj, tObj.getDatabaseName(), refresh);
}

/**
 * setName
 * Sets the object name to the default name, built from
 * "pkey_", the table name and the key columns.
 */
public void setName(String tableName) {
	StringBuilder buf = new StringBuilder("pkey_");
	buf.append(tableName);
	// Columns must be filled before this call, or the name holds only "pkey_" and the table name.
	CharUtil.addStringList(this.columns, buf);
	this.name = buf.toString();
}

}
