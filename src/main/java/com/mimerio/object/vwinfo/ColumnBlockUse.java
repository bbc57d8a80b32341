/*
 * Wraps one parsed row of vwinfo column block usage and reads each field by the column name given
 * by its Key. Most fields come back as text through getStringValue. The group id and the
 * nullability come back as Integer through getIntegerValue, while the block count stays text.
 */
package com.mimerio.object.vwinfo;

public class ColumnBlockUse {

	/**
	 * The row is read again on every getter call; nothing is cached here.
	 */
	private VwInfoOutputParser.DataRow dataRow;

	/**
	 * Each constant's name is the exact column header the row is keyed by.
	 */
	public static enum Key implements EnumKey {
		SCHEMA_NAME("schema_name"),
		TABLE_NAME("table_name"),
		PAX_GROUP_ID("pax_group_id"),
		COLUMN_NAME("column_name"),
		COLUMN_ADT("column_adt"),
		COLUMN_SQL_TYPE("column_sql_type"),
		COLUMN_NULLABILITY("column_nullability"),
		COLUMN_COMPRESSION_HINT("column_compression_hint"),
		BLOCK_COUNT("block_count"),
		FILE_NAME("file_name"),
		LOCATION_NAME("location_name"),
		LOCATION_PATH("location_path");

		private String name;

		private Key(String name) {
			this.name = name;
		}
		
		@Override
		public String getName() {
			return name;
		}
	}
	
	public ColumnBlockUse(VwInfoOutputParser.DataRow dataRow) {
		this.dataRow = dataRow;
	}
	
	public String getSchemaName() {
		return dataRow.getStringValue(Key.SCHEMA_NAME);
	}

	public String getTableName() {
		return dataRow.getStringValue(Key.TABLE_NAME);
	}
	
	/**
	 * Returns an Integer object; the conversion from the row's text is done by the row itself.
	 */
	public Integer getPaxGroupId() {
		return dataRow.getIntegerValue(Key.PAX_GROUP_ID);
	}

	public String getColumnName() {
		return dataRow.getStringValue(Key.COLUMN_NAME);
	}

	public String getColumnAdt() {
		return dataRow.getStringValue(Key.COLUMN_ADT);
	}

	public String getColumnSqlType() {
		return dataRow.getStringValue(Key.COLUMN_SQL_TYPE);
	}

	public Integer getColumnNullability() {
		return dataRow.getIntegerValue(Key.COLUMN_NULLABILITY);
	}

	public String getColumnCompressionHint() {
		return dataRow.getStringValue(Key.COLUMN_COMPRESSION_HINT);
	}

	/**
	 * The block count is returned as text and is not converted to a number.
	 */
	public String getBlockCount() {
		return dataRow.getStringValue(Key.BLOCK_COUNT);
	}
	
	public String getFileName() {
		return dataRow.getStringValue(Key.FILE_NAME);
	}
	
	public String getLocationName() {
		return dataRow.getStringValue(Key.LOCATION_NAME);
	}

	public String getLocationPath() {
		return dataRow.getStringValue(Key.LOCATION_PATH);
	}
}
