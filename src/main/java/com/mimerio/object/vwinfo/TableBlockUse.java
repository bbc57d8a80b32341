/*
 * Wraps one row of a per-table block usage listing, reading schema and table names as text and
 * block_count as an Integer that is null when the cell is not a whole number.
 */
package com.mimerio.object.vwinfo;

public class TableBlockUse {
	public enum Key implements EnumKey {
		SCHEMA_NAME("schema_name"),
		TABLE_NAME("table_name"),
		BLOCK_COUNT("block_count");

		private String name;

		Key(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return this.name;
		}
	}

	private VwInfoOutputParser.DataRow dataRow;

	public TableBlockUse(VwInfoOutputParser.DataRow dataRow) {
		this.dataRow = dataRow;
	}

	public String getSchemaName() {
		return dataRow.getStringValue(Key.SCHEMA_NAME);
	}

	public String getTableName() {
		return dataRow.getStringValue(Key.TABLE_NAME);
	}

	public Integer getBlockCount() {
		return dataRow.getIntegerValue(Key.BLOCK_COUNT);
	}
}
