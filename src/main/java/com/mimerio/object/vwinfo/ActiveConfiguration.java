/*
 * Gives named access to the settings in a parsed vwinfo configuration table. The constructor
 * indexes each data row by the Key matching the row's "config" column. Each getter reads the
 * "value" column of its key's row through the private get. ParseKey names the two columns that are
 * read, and Key maps each dotted setting name to a constant and back through a static reverse map.
 */
package com.mimerio.object.vwinfo;

import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.HashMap;
import java.util.Map;

public class ActiveConfiguration {

	/**
	 * The parsed table as passed in; map below refers to its rows.
	 */
	public VwInfoOutputParser.Table table;
	/**
	 * Holds one row per key: if two rows carry the same setting name, the later one replaces the
	 * earlier one.
	 */
	private Map<Key, VwInfoOutputParser.DataRow> map;
	
	/**
	 * Names of the two table columns read here: the setting name and its value.
	 */
	public static enum ParseKey implements EnumKey {
		CONFIG("config"),
		VALUE("value");

		private String name;

		private ParseKey(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}
	}
	
	/**
	 * Each constant's name is the exact dotted setting string as it appears in the "config"
	 * column.
	 */
	public static enum Key implements EnumKey {
		CBM_BLOCK_SIZE("cbm.block_size"),
		CBM_BUFFERPOOL_SIZE("cbm.bufferpool_size"),
		CBM_COMPRESSION_LZ4_ENABLED("cbm.compression_lz4_enabled"),
		CBM_GROUP_SIZE("cbm.group_size"),
		CBM_MINMAX_MAXSIZE("cbm.minmax_maxsize"),
		CBM_PBM_ENABLED("cbm.pbm_enabled"),
		ENGINE_ENABLE_AGGREGATION_DISK_SPILLING("engine.enable_aggregation_disk_spilling"),
		ENGINE_ENABLE_HASHJOIN_DISK_SPILLING("engine.enable_hashjoin_disk_spilling"),
		ENGINE_MAX_PARALLELISM_LEVEL("engine.max_parallelism_level"),
		ENGINE_MAX_UPDATE_PARALLELISM_LEVEL("engine.max_update_parallelism_level"),
		MEMORY_HUGE_TLB_LIM("memory.huge_tlb_lim"),
		MEMORY_MAX_MEMORY_SIZE("memory.max_memory_size"),
		MEMORY_MAX_OVERALLOC("memory.max_overalloc"),
		MEMORY_MIN_MEM_PER_TRANSACTION("memory.min_mem_per_transaction"),
		MEMORY_USE_HUGE_TLB("memory.use_huge_tlb"),
		SERVER_MAX_PROFILES_PER_DATABASE("server.max_profiles_per_database"),
		SERVER_MAX_PROFILES_PER_SESSION("server.max_profiles_per_session"),
		SERVER_PROFILING("server.profiling"),
		SYSTEM_CORE_SETS("system.core_sets"),
		SYSTEM_ENABLE_SECONDARY_INDICES("system.enable_secondary_indices"),
		SYSTEM_FULL_REWRITE_ON_COMBINE("system.full_rewrite_on_combine"),
		SYSTEM_FULL_REWRITE_ON_UPDATE_PROPAGATION("system.full_rewrite_on_update_propagation"),
		SYSTEM_MAX_GLOBAL_UPDATE_MEMORY("system.max_global_update_memory"),
		SYSTEM_MAX_NUMBER_PROPAGATE_RETRIES("system.max_number_propagate_retries"),
		SYSTEM_MAX_OLD_LOG_SIZE("system.max_old_log_size"),
		SYSTEM_MAX_TABLE_UPDATE_RATIO("system.max_table_update_ratio"),
		SYSTEM_MAX_TRANSACTIONS("system.max_transactions"),
		SYSTEM_MAX_UPDATE_MEMORY_PER_TRANSACTION("system.max_update_memory_per_transaction"),
		SYSTEM_MIN_PROPAGATE_TABLE_COUNT("system.min_propagate_table_count"),
		SYSTEM_NUM_CORES("system.num_cores"),
		SYSTEM_RESOLVE_CONCURRENT_UPDATES("system.resolve_concurrent_updates"),
		SYSTEM_UPDATE_PROPAGATION("system.update_propagation"),
		SYSTEM_USE_SSE42("system.use_sse42");

		private String name;

		private Key(String name) {
			this.name = name;
		}
		
		@Override
		public String getName() {
			return name;
		}

		/**
		 * Filled in the static block after all the constants exist, which is what allows values()
		 * to be used there.
		 */
		private static Map<String, Key> reverseLookupMap = new HashMap<>();
		static {
			for (Key key : Key.values()) {
				reverseLookupMap.put(key.getName(), key);
			}
		}

		/**
		 * Needs an exact, case-sensitive match. "cbm.block_size" gives CBM_BLOCK_SIZE, while
		 * "CBM.BLOCK_SIZE" or an unlisted setting throws IllegalArgumentException with a localized
		 * message.
		 */
		public static Key find(String value) {
			Key key = reverseLookupMap.get(value);
			if (key == null) {
				throw new IllegalArgumentException(Intl.formatString("object#vwinfo.keyNotFound", value));
			}
			return key;
		}
	}
	
	public ActiveConfiguration(VwInfoOutputParser.Table table) {
		this.table = table;
		map = new HashMap<>();
		for (VwInfoOutputParser.DataRow row : table.getData()) {
			// The catch is per row, so a setting with no matching Key is logged and skipped and
			// the remaining rows are still indexed. Any other exception from reading the row is
			// handled the same way.
			try {
				map.put(Key.find(row.get(ParseKey.CONFIG)), row);
			} catch (Exception ex) {
				Logging.Error("Active Configuration", ex);
			}
		}
	}

	/**
	 * Each getter passes its own constant to get and returns the raw value text without converting
	 * it.
	 */
	public String getCbmBlockSize() {
		return get(Key.CBM_BLOCK_SIZE);
	}

	public String getCbmBufferpoolSize() {
		return get(Key.CBM_BUFFERPOOL_SIZE);
	}
	
	public String getCbmCompressionLz4Enabled() {
		return get(Key.CBM_COMPRESSION_LZ4_ENABLED);
	}
	
	public String getCbmGroupSize() {
		return get(Key.CBM_GROUP_SIZE);
	}
	
	public String getCbmMinmaxMaxsize() {
		return get(Key.CBM_MINMAX_MAXSIZE);
	}
	
	public String getCbmPbmEnabled() {
		return get(Key.CBM_PBM_ENABLED);
	}
	
	public String getEngineEnableAggregationDiskSpilling() {
		return get(Key.ENGINE_ENABLE_AGGREGATION_DISK_SPILLING);
	}
	
	public String getEngineEnableHashjoinDiskSpilling() {
		return get(Key.ENGINE_ENABLE_HASHJOIN_DISK_SPILLING);
	}
	
	public String getEngineMaxParallelismLevel() {
		return get(Key.ENGINE_MAX_PARALLELISM_LEVEL);
	}
	
	public String getEngineMaxUpdateParallelismLevel() {
		return get(Key.ENGINE_MAX_UPDATE_PARALLELISM_LEVEL);
	}
	
	public String getMemoryHugeTlbLim() {
		return get(Key.MEMORY_HUGE_TLB_LIM);
	}
	
	public String getMemoryMaxMemorySize() {
		return get(Key.MEMORY_MAX_MEMORY_SIZE);
	}
	
	public String getMemoryMaxOveralloc() {
		return get(Key.MEMORY_MAX_OVERALLOC);
	}
	
	public String getMemoryMinMemPerTransaction() {
		return get(Key.MEMORY_MIN_MEM_PER_TRANSACTION);
	}
	
	public String getMemoryUseHugeTlb() {
		return get(Key.MEMORY_USE_HUGE_TLB);
	}
	
	public String getServerMaxProfilesPerDatabase() {
		return get(Key.SERVER_MAX_PROFILES_PER_DATABASE);
	}
	
	public String getServerMaxProfilesPerSession() {
		return get(Key.SERVER_MAX_PROFILES_PER_SESSION);
	}
	
	public String getServerProfiling() {
		return get(Key.SERVER_PROFILING);
	}
	
	public String getSystemCoreSets() {
		return get(Key.SYSTEM_CORE_SETS);
	}
	
	public String getSystemEnableSecondaryIndices() {
		return get(Key.SYSTEM_ENABLE_SECONDARY_INDICES);
	}
	
	public String getSystemFullRewriteOnCombine() {
		return get(Key.SYSTEM_FULL_REWRITE_ON_COMBINE);
	}
	
	public String getSystemFullRewriteOnUpdatePropagation() {
		return get(Key.SYSTEM_FULL_REWRITE_ON_UPDATE_PROPAGATION);
	}
	
	public String getSystemMaxGlobalUpdateMemory() {
		return get(Key.SYSTEM_MAX_GLOBAL_UPDATE_MEMORY);
	}
	
	public String getSystemMaxNumberPropagateRetries() {
		return get(Key.SYSTEM_MAX_NUMBER_PROPAGATE_RETRIES);
	}
	
	public String getSystemMaxOldLogSize() {
		return get(Key.SYSTEM_MAX_OLD_LOG_SIZE);
	}
	
	public String getSystemMaxTableUpdateRatio() {
		return get(Key.SYSTEM_MAX_TABLE_UPDATE_RATIO);
	}
	
	public String getSystemMaxTransactions() {
		return get(Key.SYSTEM_MAX_TRANSACTIONS);
	}
	
	public String getSystemMaxUpdateMemoryPerTransaction() {
		return get(Key.SYSTEM_MAX_UPDATE_MEMORY_PER_TRANSACTION);
	}
	
	public String getSystemMinPropagateTableCount() {
		return get(Key.SYSTEM_MIN_PROPAGATE_TABLE_COUNT);
	}
	
	public String getSystemNumCores() {
		return get(Key.SYSTEM_NUM_CORES);
	}
	
	public String getSystemResolveConcurrentUpdates() {
		return get(Key.SYSTEM_RESOLVE_CONCURRENT_UPDATES);
	}
	
	public String getSystemUpdatePropagation() {
		return get(Key.SYSTEM_UPDATE_PROPAGATION);
	}
	
	public String getSystemUseSse42() {
		return get(Key.SYSTEM_USE_SSE42);
	}
	
	/**
	 * If the table had no row for the key, map.get returns null and the getStringValue call throws
	 * a NullPointerException.
	 */
	private String get(Key key) {
		return map.get(key).getStringValue(ParseKey.VALUE);
	}
}
