/*
 * Turns the name/value table parsed from the general statistics section of vwinfo output into
 * typed lookups. The constructor walks each DataRow of the parsed Table and resolves the text in
 * its "stat" cell to a Key through Key.find. It files the row under that Key, while rows whose
 * stat name matches no Key are logged and left out. Each getter then fetches its row from that map
 * and reads the "value" cell, either as trimmed text or as an Integer.
 */
package com.mimerio.object.vwinfo;

import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages access to general statistics rows in vwinfo output, and along
 * with the Key enum, makes strongly typed data elements available to the
 * coder.
 *
 */
public class GeneralStatistics {

	/**
	 * Column header names of the statistics table; DataRow keys come from the trimmed header text,
	 * so these strings must match it exactly.
	 */
	public enum ParseKey implements EnumKey {
		STAT("stat"),
		VALUE("value");

		private String key;

		ParseKey(String key) {
			this.key = key;
		}

		@Override
		public String getName() {
			return this.key;
		}
	}


	/**
	 * Keys of interesting data elements that are in the stat rows.
	 */
	public enum Key implements EnumKey {
		/**
		 * Each constant's text is the exact stat cell content that Key.find maps back to it, so
		 * changing a string changes which rows are recognized.
		 */
		MEMORY_MEMCONTEXT_ALLOCATED("memory.memcontext_allocated"),
		MEMORY_MEMCONTEXT_MAXIMUM("memory.memcontext_maximum"),
		MEMORY_MEMCONTEXT_PEAK("memory.memcontext_peak"),
		MEMORY_MEMCONTEXT_VIRTUAL_ALLOCATED("memory.memcontext_virtual_allocated"),
		MEMORY_MEMCONTEXT_VIRTUAL_MAXIMUM("memory.memcontext_virtual_maximum"),
		MEMORY_MEMCONTEXT_VIRTUAL_PEAK("memory.memcontext_virtual_peak"),
		MEMORY_INDEX_ALLOCATED("memory.index_allocated"),
		MEMORY_UPDATE_ALLOCATED("memory.update_allocated"),
		MEMORY_UPDATE_MAXIMUM("memory.update_maximum"),
		MEMORY_COMMITTED_TRANSACTIONS("memory.committed_transactions"),
		MEMORY_BUFFERPOOL_MAXIMUM("memory.bufferpool_maximum"),
		BM_BLOCK_SIZE("bm.block_size"),
		BM_GROUP_SIZE("bm.group_size"),
		BM_COLUMNSPACE_USED_BLOCKS("bm.columnspace_used_blocks"),
		BM_BUFFERPOOL_TOTAL_BLOCKS("bm.bufferpool_total_blocks"),
		BM_BUFFERPOOL_FREE_BLOCKS("bm.bufferpool_free_blocks"),
		BM_BUFFERPOOL_USED_BLOCKS("bm.bufferpool_used_blocks"),
		BM_BUFFERPOOL_CACHED_BLOCKS("bm.bufferpool_cached_blocks"),
		SYSTEM_ACTIVE_SESSIONS("system.active_sessions"),
		SYSTEM_LOG_FILE_SIZE("system.log_file_size"),
		SYSTEM_THRESHOLD_LOG_CONDENSE("system.threshold_log_condense"),
		SERVER_PORT_NUMBER("server.port_number"),
		SERVER_PID("server.pid")
			;

		private String name;
		
		/**
		 * Built once from all constants so that find is a single hash lookup; the static block
		 * runs after every constant is constructed, which is why getName already returns the names
		 * there.
		 */
		private static Map<String, Key> reverseLookupMap;
		
		static {
			reverseLookupMap = new HashMap<>();
			
			for (Key key : Key.values()) {
				reverseLookupMap.put(key.getName(), key);
			}
		}

		Key(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return this.name;
		}
		
		/**
		 * Throws IllegalArgumentException with a localized message when the name is unknown,
		 * including a null name from a row with no stat cell, rather than returning null.
		 */
		public static Key find(String key) {
			Key reply = reverseLookupMap.get(key);
			
			if (reply == null) {
				throw new IllegalArgumentException(Intl.formatString("object#vwinfo.keyNotFound", key));
			}

			return reply;
		}
	}

	public VwInfoOutputParser.Table table;
	
	public Map<Key, VwInfoOutputParser.DataRow> map;

	public GeneralStatistics(VwInfoOutputParser.Table table) {
		this.table = table;
		map = new HashMap<>();
		
		// A repeated stat name replaces the earlier row, and an unknown name skips only that row
		// because the exception is caught on each iteration.
		for (VwInfoOutputParser.DataRow row : table.getData()) {
			try {
				map.put(Key.find(row.get(ParseKey.STAT)), row);
			}
			catch (Exception ex) {
				Logging.Except("General Statistics", ex);
			}
		}
	}

	/**
	 * Integer getters return null when the value cell is not a whole number in int range, for
	 * example "1.5" or "3000000000", since Integer.parseInt fails and readInteger turns that into
	 * null.
	 */
	public Integer getMemoryMemcontextAllocated() {
		return getInt(Key.MEMORY_MEMCONTEXT_ALLOCATED);
	}

	public Integer getMemoryMemcontextMaximum() {
		return getInt(Key.MEMORY_MEMCONTEXT_MAXIMUM);
	}

	public Integer getMemoryMemcontextPeak() {
		return getInt(Key.MEMORY_MEMCONTEXT_PEAK);
	}

	public Integer getMemoryMemcontextVirtualAllocated() {
		return getInt(Key.MEMORY_MEMCONTEXT_VIRTUAL_ALLOCATED);
	}

	public Integer getMemoryMemcontextVirtualMaximum() {
		return getInt(Key.MEMORY_MEMCONTEXT_VIRTUAL_MAXIMUM);
	}

	public Integer getMemoryMemcontextVirtualPeak() {
		return getInt(Key.MEMORY_MEMCONTEXT_VIRTUAL_PEAK);
	}

	public Integer getMemoryIndexAllocated() {
		return getInt(Key.MEMORY_INDEX_ALLOCATED);
	}

	public Integer getMemoryUpdateAllocated() {
		return getInt(Key.MEMORY_UPDATE_ALLOCATED);
	}

	public Integer getMemoryUpdateMaximum() {
		return getInt(Key.MEMORY_UPDATE_MAXIMUM);
	}

	public Integer getMemoryCommittedTransactions() {
		return getInt(Key.MEMORY_COMMITTED_TRANSACTIONS);
	}

	public Integer getMemoryBufferpoolMaximum() {
		return getInt(Key.MEMORY_BUFFERPOOL_MAXIMUM);
	}

	/**
	 * Block manager, system and port values come back as the trimmed cell text, so callers convert
	 * them themselves.
	 */
	public String getBmBlockSize() {
		return get(Key.BM_BLOCK_SIZE);
	}

	public String getBmGroupSize() {
		return get(Key.BM_GROUP_SIZE);
	}

	public String getBmColumnspaceUsedBlocks() {
		return get(Key.BM_COLUMNSPACE_USED_BLOCKS);
	}

	public String getBmBufferpoolTotalBlocks() {
		return get(Key.BM_BUFFERPOOL_TOTAL_BLOCKS);
	}

	public String getBmBufferpoolFreeBlocks() {
		return get(Key.BM_BUFFERPOOL_FREE_BLOCKS);
	}

	public String getBmBufferpoolUsedBlocks() {
		return get(Key.BM_BUFFERPOOL_USED_BLOCKS);
	}

	public String getBmBufferpoolCachedBlocks() {
		return get(Key.BM_BUFFERPOOL_CACHED_BLOCKS);
	}

	public String getSystemActiveSessions() {
		return get(Key.SYSTEM_ACTIVE_SESSIONS);
	}

	public String getSystemLogFileSize() {
		return get(Key.SYSTEM_LOG_FILE_SIZE);
	}

	public String getSystemThresholdLogCondense() {
		return get(Key.SYSTEM_THRESHOLD_LOG_CONDENSE);
	}

	public String getServerPortNumber() {
		return get(Key.SERVER_PORT_NUMBER);
	}

	public Integer getServerPID() {
		return getInt(Key.SERVER_PID);
	}

	/**
	 * Both helpers depend on the constructor having stored a row for the key; the map holds only
	 * stats that appeared in the table.
	 */
	private String get(Key key) {
		return map.get(key).getStringValue(ParseKey.VALUE);
	}
	
	private Integer getInt(Key key) {
		return map.get(key).getIntegerValue(ParseKey.VALUE);
	}
}
