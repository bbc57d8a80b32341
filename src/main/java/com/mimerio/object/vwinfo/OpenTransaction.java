/*
 * Gives typed read access to one row of an open transactions table, where each Key string is a
 * column header name used to look up the row's trimmed cell text.
 */
package com.mimerio.object.vwinfo;

public class OpenTransaction {
	public enum Key implements EnumKey {
		X100_SESSION_ID("x100_session_id"),
		INGRES_SESSION_ID("ingres_session_id"),
		X100_THREAD_ID("x100_thread_id"),
		X100_TX_ID("x100_tx_id"),
		TOTAL_MEMORY("total_memory"),
		PDTS_MEMORY("pdts_memory"),
		HAS_UPDATES("has_updates"),
		X100_QUERY("x100_query");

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

	public OpenTransaction(VwInfoOutputParser.DataRow dataRow) {
		this.dataRow = dataRow;
	}

	/**
	 * Integer getters yield null when the column is absent or its text does not parse as an int,
	 * e.g. an empty cell that trims to "".
	 */
	public Integer getX100SessionId() {
		return dataRow.getIntegerValue(Key.X100_SESSION_ID);
	}

	public String getIngresSessionId() {
		return dataRow.getStringValue(Key.INGRES_SESSION_ID);
	}

	public String getX100ThreadId() {
		return dataRow.getStringValue(Key.X100_THREAD_ID);
	}

	public Integer getX100TxId() {
		return dataRow.getIntegerValue(Key.X100_TX_ID);
	}

	public Integer getTotalMemory() {
		return dataRow.getIntegerValue(Key.TOTAL_MEMORY);
	}

	public Integer getPdtsMemory() {
		return dataRow.getIntegerValue(Key.PDTS_MEMORY);
	}

	/**
	 * The has_updates flag comes back as a number, not a Boolean.
	 */
	public Integer getHasUpdates() {
		return dataRow.getIntegerValue(Key.HAS_UPDATES);
	}

	public String getX100Query() {
		return dataRow.getStringValue(Key.X100_QUERY);
	}

}
