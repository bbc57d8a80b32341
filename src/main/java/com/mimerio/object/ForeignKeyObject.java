/*
 * Reads a table's foreign key constraints from the catalogs and builds one ForeignKeyObject per
 * constraint, each holding its key columns and the constraint, schema and table it refers to.
 * KeyQueryHandler builds a query joining iikeys, iiconstraints and iiref_constraints, sorted by
 * constraint name and then key position. It receives rows one at a time in process, and starts a
 * new key object whenever the constraint name changes. The current key and its name persist
 * between rows, so each fetch needs its own handler.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.List;

public class ForeignKeyObject extends KeyObject
{
	public String unique_constraint_name;
	public String unique_schema_name;
	public String unique_table_name;

	/**
	 * The owner schema and instance come from the table, so the key always belongs to the same
	 * schema and data source as its table.
	 */
	private ForeignKeyObject(TableObject tableObj, String name, String unique_constraint, String unique_schema, String unique_table)
	{
		ownerObj = tableObj;
		instance = tableObj.instance;
		this.name = name;
		owner = tableObj.owner;
		unique_constraint_name = unique_constraint;
		unique_schema_name = unique_schema;
		unique_table_name = unique_table;
	}

	/**
	 * Throws IllegalArgumentException with a localized message when the instance rejects the name;
	 * returns normally otherwise.
	 */
	public static void validateForeignKeyName(InstanceObject instance, String name)
	{
		if(!instance.isValidKeyConstraintName(name))
		{
			throw new IllegalArgumentException(Intl.formatString("object#foreignkey.invalidName", name));
		}
	}

	public static class KeyQueryHandler extends ListQueryHandler<ForeignKeyObject>
	{
		/**
		 * State carried across process calls; the sentinel name differs from the first row's name,
		 * so the first row starts a new key.
		 */
		ForeignKeyObject fko = null;
		String prevConstraintName = "<<none>>";

		public KeyQueryHandler()
		{
			super(null);
		}

		@Override
		public String getQuery(Object obj)
		{
			TableObject tableObj = (TableObject) obj;

			// Column order fixes the indexes read in process: 0 constraint, 1 column, 2 key
			// position (unused there), 3 to 5 the referenced constraint, schema and table.
			return(new SelectQuery(tableObj.instance, null, "iikeys", "p")
					.addTable(null, "iiconstraints", "c")
					.addTable(null, "iiref_constraints", "rc")
					.setDistinct(true)
					.addSortedColumn("p", "constraint_name")
					.addColumn("p", "column_name")
					.addSortedColumn("p", "key_position")
					.addColumn("rc", "unique_constraint_name")
					.addColumn("rc", "unique_schema_name")
					.addColumn("rc", "unique_table_name")
					.addWhere("c.constraint_type = 'R'")
					.addWhere("p.constraint_name = c.constraint_name")
					.addWhere("p.schema_name = c.schema_name")
					.addWhere("c.constraint_name = rc.ref_constraint_name")
					.addWhere("c.schema_name = rc.ref_schema_name")
					.addWhereEquals("p", "schema_name", tableObj.owner)
					.addWhereEquals("p", "table_name", tableObj.name)
					.toString());
		}

		@Override
		public boolean process(IIapi.DataValue[] data, Object obj)
		{
			TableObject tableObj = (TableObject) obj;
			String constraintName = CharUtil.delimRtrim(data[0].value);
			String columnName = CharUtil.delimRtrim(data[1].value);

			// Relies on rows being sorted by constraint name, so each key's rows arrive together;
			// rows (FK1,a), (FK1,b), (FK2,c) yield FK1 with [a,b] and FK2 with [c].
			if(!constraintName.equals(prevConstraintName))
			{
				fko = new ForeignKeyObject(
						tableObj,
						constraintName,
						CharUtil.delimRtrim(data[3].value),
						CharUtil.rtrim(data[4].value),
						CharUtil.delimRtrim(data[5].value));
				prevConstraintName = constraintName;
				list.add(fko);
			}
			fko.columns.add(columnName);
			return(true);
		}
	}

	public static List<ForeignKeyObject> getForeignKeys(TableObject tObj, boolean refresh)
	{
		// A fresh handler per call keeps keys from an earlier fetch out of the new list.
		return(new KeyQueryHandler().getObjects(tObj, tObj.getDatabaseName(), refresh));
	}

}
