/*
 * Wraps one row of a per-table PDT usage listing, with the Key strings naming the header columns
 * that the row is keyed by.
 */
package com.mimerio.object.vwinfo;

public class TablePdtUse {
	public enum Key implements EnumKey {
		SCHEMA_NAME("schema_name"),
		TABLE_NAME("table_name"),
		PDT_MEM("pdt_mem"),
		PDT_INSERTS_COUNT("pdt_inserts_count"),
		PDT_DELETES_COUNT("pdt_deletes_count"),
		PDT_MODIFIES_COUNT("pdt_modifies_count");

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

	public TablePdtUse(VwInfoOutputParser.DataRow dataRow) {
		this.dataRow = dataRow;
	}

	public String getSchemaName() {
		return dataRow.getStringValue(Key.SCHEMA_NAME);
	}

	public String getTableName() {
		return dataRow.getStringValue(Key.TABLE_NAME);
	}

	/**
	 * Memory and the three counts go through getIntegerValue, so a missing column or a value
	 * beyond int range such as 2147483648 returns null instead of throwing.
	 */
	public Integer getPdtMem() {
		return dataRow.getIntegerValue(Key.PDT_MEM);
	}

	public Integer getPdtInsertsCount() {
		return dataRow.getIntegerValue(Key.PDT_INSERTS_COUNT);
	}

	public Integer getPdtDeletesCount() {
		return dataRow.getIntegerValue(Key.PDT_DELETES_COUNT);
	}

	public Integer getPdtModifiesCount() {
		return dataRow.getIntegerValue(Key.PDT_MODIFIES_COUNT);
	}
}
