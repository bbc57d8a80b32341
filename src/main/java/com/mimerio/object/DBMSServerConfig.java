/*
 * Exposes the configuration of the DBMS servers of one instance as typed values, and also owns the
 * matching cache configuration. The constructor hands the instance and a selection pattern to
 * ConfigObject, which holds the entries in configEntries, and then builds a DBMSCacheConfig for
 * the same instance. getData reloads the server entries first and the cache settings second,
 * passing the same refresh flag to both. Each getter looks up one bare parameter name from the
 * constants. It returns that entry as raw text, or converts it through the inherited
 * getBooleanValue or getIntValue.
 */
package com.mimerio.object;

/**
 * Extends ConfigObject, so loading and the Boolean and Integer conversions are inherited. This
 * class adds the parameter names, a typed getter for each, and the linked cache configuration.
 */
public class DBMSServerConfig extends ConfigObject {
	// Pattern selecting the configuration entries of all DBMS servers
	private static final String DBMS_ALL = "dbms\\.\\*\\.*";
	/**
	 * Cache configuration for the same instance, created in the constructor with the name "*". The
	 * field is protected and not final, so a subclass can replace or clear it; getData tolerates
	 * null here.
	 */
	protected DBMSCacheConfig dbmsCacheConfig;
	
	/**
	 * Bare parameter names, used as lookup keys into configEntries exactly as written. Each
	 * constant is read by one getter below. Changing a spelling here makes that getter look up a
	 * different entry without any compile error.
	 */
	private static final String ACTIVE_LIMIT = "active_limit";
	private static final String AMBIG_REPLACE_64COMPAT = "ambig_replace_64compat";
	private static final String BATCH_COPY_OPTIM = "batch_copy_optim";
	private static final String BLOB_ETAB_PAGE_SIZE = "blob_etab_page_size";
	private static final String BLOB_ETAB_STRUCTURE = "blob_etab_structure";
	private static final String BLOB_INL_LINE_SZ = "blob_inl_line_sz";
	private static final String BLOB_INL_POLY_SZ = "blob_inl_poly_sz";
	private static final String BLOB_INL_STR_SZ = "blob_inl_str_sz";
	private static final String BLOB_INL_TEMP_SZ = "blob_inl_temp_sz";
	private static final String BLOB_LOCATORS = "blob_locators";
	private static final String BLOCK_HOLDFACTOR = "block_holdfactor";
	/**
	 * These cache_ names are read from the server's own entries, not from dbmsCacheConfig. Moving
	 * them there would change which object answers the getters.
	 */
	private static final String CACHE_DYNAMIC = "cache_dynamic";
	private static final String CACHE_LOCK = "cache_lock";
	private static final String CACHE_NAME = "cache_name";
	private static final String CACHE_SHARING = "cache_sharing";
	private static final String CARDINALITY_CHECK = "cardinality_check";
	private static final String CONNECT_LIMIT = "connect_limit";
	private static final String CPU_STATISTICS = "cpu_statistics";
	private static final String CREATE_COMPRESSION = "create_compression";
	private static final String CURSOR_DEFAULT_OPEN = "cursor_default_open";
	private static final String CURSOR_LIMIT = "cursor_limit";
	private static final String CURSOR_UPDATE_MODE = "cursor_update_mode";
	private static final String DATABASE_LIMIT = "database_limit";
	private static final String DATABASE_LIST = "database_list";
	private static final String DBMS_AUTHENTICATION = "dbms_authentication";
	private static final String DEFAULT_COLLATION = "default_collation";
	private static final String DEFAULT_JOURNALING = "default_journaling";
	private static final String DEFAULT_PAGE_SIZE = "default_page_size";
	private static final String DEFAULT_UNICODE_COLLATION = "default_unicode_collation";
	private static final String DEFINE_ADDRESS = "define_address";
	private static final String DEGREE_OF_PARALLELISM = "degree_of_parallelism";
	private static final String DMCM = "dmcm";
	private static final String DMF_BUILD_PAGES = "dmf_build_pages";
	private static final String DMF_CRYPT_MAXKEYS = "dmf_crypt_maxkeys";
	private static final String DMF_DB_CACHE_SIZE = "dmf_db_cache_size";
	private static final String DMF_INT_SORT_SIZE = "dmf_int_sort_size";
	private static final String DMF_TBL_CACHE_SIZE = "dmf_tbl_cache_size";
	private static final String DMF_TCB_LIMIT = "dmf_tcb_limit";
	private static final String EVENT_LIMIT = "event_limit";
	private static final String EVENT_PRIORITY = "event_priority";
	private static final String FALLOCATE = "fallocate";
	private static final String FAST_COMMIT = "fast_commit";
	private static final String GC_INTERVAL = "gc_interval";
	private static final String GC_NUM_TICKS = "gc_num_ticks";
	private static final String GC_THRESHOLD = "gc_threshold";
	private static final String HEX_SESSION_IDS = "hex_session_ids";
	private static final String IMA_MEMORY = "ima_memory";
	private static final String IMAGE_NAME = "image_name";
	private static final String INT_MATH_I8_RESULT = "int_math_i8_result";
	private static final String LOG_ESC_LPR_SC = "log_esc_lpr_sc";
	private static final String LOG_ESC_LPR_UT = "log_esc_lpr_ut";
	private static final String LOG_ESC_LPT_SC = "log_esc_lpt_sc";
	private static final String LOG_ESC_LPT_UT = "log_esc_lpt_ut";
	private static final String LOG_READNOLOCK = "log_readnolock";
	private static final String LOG_WRITER = "log_writer";
	private static final String MECHANISMS = "mechanisms";
	private static final String MONEY_COMPAT = "money_compat";
	private static final String MUSTLOG_DB_LIST = "mustlog_db_list";
	private static final String NAME_SERVICE = "name_service";
	/**
	 * The opf_ group mixes Boolean switches, Integer sizes and plain Strings. The getter for each
	 * name fixes its type, so the prefix tells nothing about the return type.
	 */
	private static final String OPF_ACTIVE_LIMIT = "opf_active_limit";
	private static final String OPF_GREEDY_FACTOR = "opf_greedy_factor";
	private static final String OPF_HASH_AGGREGATE = "opf_hash_aggregate";
	private static final String OPF_HASH_JOIN = "opf_hash_join";
	private static final String OPF_INLIST_THRESH = "opf_inlist_thresh";
	private static final String OPF_JOINOP_TIMEOUT = "opf_joinop_timeout";
	private static final String OPF_LIKE_FIRSTVAL = "opf_like_firstval";
	private static final String OPF_MAXMEMF = "opf_maxmemf";
	private static final String OPF_MAXREUSE = "opf_maxreuse";
	private static final String OPF_MEMORY = "opf_memory";
	private static final String OPF_NEW_ENUM = "opf_new_enum";
	private static final String OPF_OLD_CNF = "opf_old_cnf";
	private static final String OPF_OLD_IDXORDER = "opf_old_idxorder";
	private static final String OPF_OLD_JCARD = "opf_old_jcard";
	private static final String OPF_OLD_SUBSEL = "opf_old_subsel";
	private static final String OPF_PQ_DOP = "opf_pq_dop";
	private static final String OPF_PQ_PARTTHREADS = "opf_pq_partthreads";
	private static final String OPF_PQ_THRESHOLD = "opf_pq_threshold";
	private static final String OPF_REUSE = "opf_reuse";
	private static final String OPF_STATS_NOSTATS_FACTOR = "opf_stats_nostats_factor";
	private static final String OPF_STATS_NOSTATS_MAX = "opf_stats_nostats_max";
	private static final String OPF_TIMEOUT_ABORT = "opf_timeout_abort";
	private static final String OPF_TIMEOUT_FACTOR = "opf_timeout_factor";
	private static final String PINDEX_BSIZE = "pindex_bsize";
	private static final String PINDEX_NBUFFERS = "pindex_nbuffers";
	private static final String PSF_MAXMEMF = "psf_maxmemf";
	private static final String PSF_MEMORY = "psf_memory";
	private static final String PSF_VCH_PREC = "psf_vch_prec";
	private static final String PSORT_BSIZE = "psort_bsize";
	private static final String PSORT_NTHREADS = "psort_nthreads";
	private static final String PSORT_ROWS = "psort_rows";
	/**
	 * Most qef_ names are read as Integer. The exceptions are qef_max_mem_sleep, which stays a
	 * String, and qef_no_dependency_chk, which is read as Boolean.
	 */
	private static final String QEF_DSH_MEMORY = "qef_dsh_memory";
	private static final String QEF_HASH_CMP_THRESHOLD = "qef_hash_cmp_threshold";
	private static final String QEF_HASH_MEM = "qef_hash_mem";
	private static final String QEF_HASH_RBSIZE = "qef_hash_rbsize";
	private static final String QEF_HASH_WBSIZE = "qef_hash_wbsize";
	private static final String QEF_HASHJOIN_MAX = "qef_hashjoin_max";
	private static final String QEF_HASHJOIN_MIN = "qef_hashjoin_min";
	private static final String QEF_MAX_MEM_SLEEP = "qef_max_mem_sleep";
	private static final String QEF_MEMORY = "qef_memory";
	private static final String QEF_NO_DEPENDENCY_CHK = "qef_no_dependency_chk";
	private static final String QEF_SORT_MEM = "qef_sort_mem";
	private static final String QEF_SORTHASH_MEMORY = "qef_sorthash_memory";
	private static final String QFLATTEN_AGGREGATE = "qflatten_aggregate";
	private static final String QFLATTEN_SINGLETON = "qflatten_singleton";
	private static final String QSF_GUIDELINE = "qsf_guideline";
	private static final String QSF_MEMORY = "qsf_memory";
	private static final String QUANTUM_SIZE = "quantum_size";
	private static final String QUERY_FLATTENING = "query_flattening";
	private static final String RDF_COL_DEFAULTS = "rdf_col_defaults";
	private static final String RDF_MAX_TBLS = "rdf_max_tbls";
	private static final String RDF_MEMORY = "rdf_memory";
	private static final String RDF_TBL_SYNONYMS = "rdf_tbl_synonyms";
	/**
	 * All six rep_ names are returned as unparsed Strings, including the ones that hold counts or
	 * sizes.
	 */
	private static final String REP_DQ_LOCKMODE = "rep_dq_lockmode";
	private static final String REP_DT_MAXLOCKS = "rep_dt_maxlocks";
	private static final String REP_IQ_LOCKMODE = "rep_iq_lockmode";
	private static final String REP_QMAN_THREADS = "rep_qman_threads";
	private static final String REP_SA_LOCKMODE = "rep_sa_lockmode";
	private static final String REP_TXQ_SIZE = "rep_txq_size";
	private static final String RESULT_STRUCTURE = "result_structure";
	private static final String RULE_DEL_PREFETCH = "rule_del_prefetch";
	private static final String RULE_DEPTH = "rule_depth";
	private static final String RULE_UPD_PREFETCH = "rule_upd_prefetch";
	private static final String SC924_ERROR = "sc924_error";
	private static final String SC924_STACK = "sc924_stack";
	private static final String SCF_ROWS = "scf_rows";
	private static final String SERVER_CLASS = "server_class";
	private static final String SESSION_ACCOUNTING = "session_accounting";
	private static final String SESSION_CHECK_INTERVAL = "session_check_interval";
	private static final String SIZE_IO_BUF = "size_io_buf";
	private static final String SOLE_CACHE = "sole_cache";
	private static final String SOLE_SERVER = "sole_server";
	private static final String STACK_SIZE = "stack_size";
	private static final String STRICT_ORDERBY = "strict_orderby";
	private static final String SYSTEM_ISOLATION = "system_isolation";
	private static final String SYSTEM_LOCK_LEVEL = "system_lock_level";
	private static final String SYSTEM_MAXLOCKS = "system_maxlocks";
	private static final String SYSTEM_READLOCK = "system_readlock";
	private static final String SYSTEM_TIMEOUT = "system_timeout";
	private static final String TABLE_AUTO_STRUCTURE = "table_auto_structure";
	private static final String ULM_CHUNK_SIZE = "ulm_chunk_size";
	private static final String VCH_COMPRESSION = "vch_compression";
	/**
	 * These three come after the alphabetical run, and all of them are read as Integer.
	 */
	private static final String GWF_TCB_MEMORY = "gwf_tcb_memory";
	private static final String GWF_SESSION_MEMORY = "gwf_session_memory";
	private static final String GWF_MEMORY = "gwf_memory";
	
	/**
	 * The superclass call must come first, as Java requires, so configEntries is set up by
	 * ConfigObject before the cache configuration exists. The constructor itself never calls
	 * getData.
	 */
	public DBMSServerConfig(InstanceObject instObj) {
		super(instObj, DBMS_ALL);
		
		// The cache configuration is built with "*" rather than with the cache_name entry. That
		// entry is not loaded yet at this point, and the constructor never reads it.
		this.dbmsCacheConfig = new DBMSCacheConfig("*", instObj);
	}
	
	/**
	 * Reloads the inherited server entries, then the cache configuration, forwarding one refresh
	 * flag so both parts follow the same policy. Example: getData(true) runs super.getData(true)
	 * and then dbmsCacheConfig.getData(true), in that order.
	 */
	@Override
	public void getData(boolean refresh) {
		super.getData(refresh);
		
		// A subclass may leave the field null; this check lets the server entries still load in
		// that case instead of failing after the super call.
		if (dbmsCacheConfig != null)
			dbmsCacheConfig.getData(refresh);
	}

	/**
	 * Returns the field itself, the same object that getData refreshes. A caller holding it sees
	 * whatever that refresh changes.
	 */
	public DBMSCacheConfig getDBMSCacheConfig() {
		return this.dbmsCacheConfig;
	}

	/**
	 * String getters return the entry text as stored, with no trimming, parsing or default. A
	 * caller that needs a number must convert this text itself, as must a caller of any other
	 * String getter.
	 */
	public String getActiveLimit() {
		return configEntries.get(ACTIVE_LIMIT);
	}

	/**
	 * Boolean getters leave the text-to-Boolean rule to the inherited getBooleanValue. Its
	 * handling of unknown or missing text applies here unchanged.
	 */
	public Boolean getAmbigReplace64compat() {
		return getBooleanValue(AMBIG_REPLACE_64COMPAT);
	}

	public Boolean getBatchCopyOptim() {
		return getBooleanValue(BATCH_COPY_OPTIM);
	}

	/**
	 * Integer getters leave parsing to the inherited getIntValue. The boxed Integer return can
	 * carry null, so unboxing straight into an int can throw NullPointerException.
	 */
	public Integer getBlobEtabPageSize() {
		return getIntValue(BLOB_ETAB_PAGE_SIZE);
	}

	/**
	 * Kept as text, unlike blob_etab_page_size just above, which is parsed as Integer.
	 */
	public String getBlobEtabStructure() {
		return configEntries.get(BLOB_ETAB_STRUCTURE);
	}

	/**
	 * The four blob_inl_ sizes each read their own key through getIntValue. Changing one getter
	 * leaves the other three alone.
	 */
	public Integer getBlobInlLineSz() {
		return getIntValue(BLOB_INL_LINE_SZ);
	}

	public Integer getBlobInlPolySz() {
		return getIntValue(BLOB_INL_POLY_SZ);
	}

	public Integer getBlobInlStrSz() {
		return getIntValue(BLOB_INL_STR_SZ);
	}

	public Integer getBlobInlTempSz() {
		return getIntValue(BLOB_INL_TEMP_SZ);
	}

	public Integer getBlobLocators() {
		return getIntValue(BLOB_LOCATORS);
	}

	/**
	 * Returned as raw text. Any numeric meaning must be parsed by the caller.
	 */
	public String getBlockHoldfactor() {
		return configEntries.get(BLOCK_HOLDFACTOR);
	}

	public Boolean getCacheDynamic() {
		return getBooleanValue(CACHE_DYNAMIC);
	}

	public Boolean getCacheLock() {
		return getBooleanValue(CACHE_LOCK);
	}

	/**
	 * This value comes from the server entries. The DBMSCacheConfig owned here was built with "*",
	 * not with this name.
	 */
	public String getCacheName() {
		return configEntries.get(CACHE_NAME);
	}

	public Boolean getCacheSharing() {
		return getBooleanValue(CACHE_SHARING);
	}

	public Boolean getCardinalityCheck() {
		return getBooleanValue(CARDINALITY_CHECK);
	}

	/**
	 * connect_limit, cursor_limit and database_limit are all returned as Strings, while
	 * system_maxlocks is an Integer. A numeric comparison on these limits needs the caller to
	 * parse them first.
	 */
	public String getConnectLimit() {
		return configEntries.get(CONNECT_LIMIT);
	}

	public Boolean getCpuStatistics() {
		return getBooleanValue(CPU_STATISTICS);
	}

	public String getCreateCompression() {
		return configEntries.get(CREATE_COMPRESSION);
	}

	public String getCursorDefaultOpen() {
		return configEntries.get(CURSOR_DEFAULT_OPEN);
	}

	public String getCursorLimit() {
		return configEntries.get(CURSOR_LIMIT);
	}

	public String getCursorUpdateMode() {
		return configEntries.get(CURSOR_UPDATE_MODE);
	}

	public String getDatabaseLimit() {
		return configEntries.get(DATABASE_LIMIT);
	}
	
	/**
	 * Returned as one String. Splitting it into separate database names is left to the caller.
	 */
	public String getDatabaseList() {
		return configEntries.get(DATABASE_LIST);
	}
	
	public Boolean getDbmsAuthentication() {
		return getBooleanValue(DBMS_AUTHENTICATION);
	}

	public String getDefaultCollation() {
		return configEntries.get(DEFAULT_COLLATION);
	}

	public Boolean getDefaultJournaling() {
		return getBooleanValue(DEFAULT_JOURNALING);
	}

	/**
	 * Parsed through getIntValue, so a missing entry surfaces through that helper's rule rather
	 * than as text.
	 */
	public Integer getDefaultPageSize() {
		return getIntValue(DEFAULT_PAGE_SIZE);
	}

	public String getDefaultUnicodeCollation() {
		return configEntries.get(DEFAULT_UNICODE_COLLATION);
	}

	public Boolean getDefineAddress() {
		return getBooleanValue(DEFINE_ADDRESS);
	}

	public String getDegreeOfParallelism() {
		return configEntries.get(DEGREE_OF_PARALLELISM);
	}

	public Boolean getDmcm() {
		return getBooleanValue(DMCM);
	}

	public String getDmfBuildPages() {
		return configEntries.get(DMF_BUILD_PAGES);
	}

	/**
	 * Kept as text even though its neighbours dmf_int_sort_size is an Integer. The type is chosen
	 * per key, not per dmf_ prefix.
	 */
	public String getDmfCryptMaxkeys() {
		return configEntries.get(DMF_CRYPT_MAXKEYS);
	}

	public String getDmfDbCacheSize() {
		return configEntries.get(DMF_DB_CACHE_SIZE);
	}

	public Integer getDmfIntSortSize() {
		return getIntValue(DMF_INT_SORT_SIZE);
	}

	public String getDmfTblCacheSize() {
		return configEntries.get(DMF_TBL_CACHE_SIZE);
	}

	public String getDmfTcbLimit() {
		return configEntries.get(DMF_TCB_LIMIT);
	}

	public String getEventLimit() {
		return configEntries.get(EVENT_LIMIT);
	}

	public String getEventPriority() {
		return configEntries.get(EVENT_PRIORITY);
	}

	public Boolean getFallocate() {
		return getBooleanValue(FALLOCATE);
	}

	public Boolean getFastCommit() {
		return getBooleanValue(FAST_COMMIT);
	}

	/**
	 * The three gc_ settings are all plain Strings. A caller doing arithmetic on them must parse
	 * each one.
	 */
	public String getGcInterval() {
		return configEntries.get(GC_INTERVAL);
	}

	public String getGcNumTicks() {
		return configEntries.get(GC_NUM_TICKS);
	}

	public String getGcThreshold() {
		return configEntries.get(GC_THRESHOLD);
	}

	public Boolean getHexSessionIds() {
		return getBooleanValue(HEX_SESSION_IDS);
	}

	/**
	 * Read as Integer through getIntValue.
	 */
	public Integer getImaMemory() {
		return getIntValue(IMA_MEMORY);
	}

	public String getImageName() {
		return configEntries.get(IMAGE_NAME);
	}

	public Boolean getIntMathI8Result() {
		return getBooleanValue(INT_MATH_I8_RESULT);
	}

	/**
	 * The four log_esc_ flags go through the same Boolean conversion, so a given text yields the
	 * same result for each of them.
	 */
	public Boolean getLogEscLprSc() {
		return getBooleanValue(LOG_ESC_LPR_SC);
	}

	public Boolean getLogEscLprUt() {
		return getBooleanValue(LOG_ESC_LPR_UT);
	}

	public Boolean getLogEscLptSc() {
		return getBooleanValue(LOG_ESC_LPT_SC);
	}

	public Boolean getLogEscLptUt() {
		return getBooleanValue(LOG_ESC_LPT_UT);
	}

	public Boolean getLogReadnolock() {
		return getBooleanValue(LOG_READNOLOCK);
	}

	/**
	 * Returned as text, not converted to a Boolean or a count.
	 */
	public String getLogWriter() {
		return configEntries.get(LOG_WRITER);
	}

	public String getMechanisms() {
		return configEntries.get(MECHANISMS);
	}

	public Boolean getMoneyCompat() {
		return getBooleanValue(MONEY_COMPAT);
	}

	/**
	 * Returned as one String, like database_list, and left unsplit.
	 */
	public String getMustlogDbList() {
		return configEntries.get(MUSTLOG_DB_LIST);
	}

	public Boolean getNameService() {
		return getBooleanValue(NAME_SERVICE);
	}

	public String getOpfActiveLimit() {
		return configEntries.get(OPF_ACTIVE_LIMIT);
	}

	public String getOpfGreedyFactor() {
		return configEntries.get(OPF_GREEDY_FACTOR);
	}

	public Boolean getOpfHashAggregate() {
		return getBooleanValue(OPF_HASH_AGGREGATE);
	}

	public Boolean getOpfHashJoin() {
		return getBooleanValue(OPF_HASH_JOIN);
	}

	public String getOpfInlistThresh() {
		return configEntries.get(OPF_INLIST_THRESH);
	}

	public String getOpfJoinopTimeout() {
		return configEntries.get(OPF_JOINOP_TIMEOUT);
	}

	public Boolean getOpfLikeFirstval() {
		return getBooleanValue(OPF_LIKE_FIRSTVAL);
	}

	public String getOpfMaxmemf() {
		return configEntries.get(OPF_MAXMEMF);
	}

	/**
	 * opf_maxreuse is parsed as Integer, while opf_reuse further down is read as Boolean. The two
	 * are separate entries with different types.
	 */
	public Integer getOpfMaxreuse() {
		return getIntValue(OPF_MAXREUSE);
	}

	public Integer getOpfMemory() {
		return getIntValue(OPF_MEMORY);
	}

	public Boolean getOpfNewEnum() {
		return getBooleanValue(OPF_NEW_ENUM);
	}

	public Boolean getOpfOldCnf() {
		return getBooleanValue(OPF_OLD_CNF);
	}

	public Boolean getOpfOldIdxorder() {
		return getBooleanValue(OPF_OLD_IDXORDER);
	}

	public Boolean getOpfOldJcard() {
		return getBooleanValue(OPF_OLD_JCARD);
	}

	public Boolean getOpfOldSubsel() {
		return getBooleanValue(OPF_OLD_SUBSEL);
	}

	public String getOpfPqDop() {
		return configEntries.get(OPF_PQ_DOP);
	}

	public String getOpfPqPartthreads() {
		return configEntries.get(OPF_PQ_PARTTHREADS);
	}

	public String getOpfPqThreshold() {
		return configEntries.get(OPF_PQ_THRESHOLD);
	}

	public Boolean getOpfReuse() {
		return getBooleanValue(OPF_REUSE);
	}

	public String getOpfStatsNostatsFactor() {
		return configEntries.get(OPF_STATS_NOSTATS_FACTOR);
	}

	/**
	 * opf_stats_nostats_max is read as Boolean, while the related opf_stats_nostats_factor just
	 * above stays a String.
	 */
	public Boolean getOpfStatsNostatsMax() {
		return getBooleanValue(OPF_STATS_NOSTATS_MAX);
	}

	public String getOpfTimeoutAbort() {
		return configEntries.get(OPF_TIMEOUT_ABORT);
	}

	public String getOpfTimeoutFactor() {
		return configEntries.get(OPF_TIMEOUT_FACTOR);
	}

	public String getPindexBsize() {
		return configEntries.get(PINDEX_BSIZE);
	}

	public String getPindexNbuffers() {
		return configEntries.get(PINDEX_NBUFFERS);
	}

	public String getPsfMaxmemf() {
		return configEntries.get(PSF_MAXMEMF);
	}

	/**
	 * psf_memory is parsed as Integer, while psf_maxmemf above stays a String.
	 */
	public Integer getPsfMemory() {
		return getIntValue(PSF_MEMORY);
	}

	public Boolean getPsfVchPrec() {
		return getBooleanValue(PSF_VCH_PREC);
	}

	public String getPsortBsize() {
		return configEntries.get(PSORT_BSIZE);
	}

	public String getPsortNthreads() {
		return configEntries.get(PSORT_NTHREADS);
	}

	public String getPsortRows() {
		return configEntries.get(PSORT_ROWS);
	}

	/**
	 * This starts the run of qef_ Integer getters. Each one is independent and reads only its own
	 * key.
	 */
	public Integer getQefDshMemory() {
		return getIntValue(QEF_DSH_MEMORY);
	}

	public Integer getQefHashCmpThreshold() {
		return getIntValue(QEF_HASH_CMP_THRESHOLD);
	}

	public Integer getQefHashMem() {
		return getIntValue(QEF_HASH_MEM);
	}

	public Integer getQefHashRbsize() {
		return getIntValue(QEF_HASH_RBSIZE);
	}

	public Integer getQefHashWbsize() {
		return getIntValue(QEF_HASH_WBSIZE);
	}

	public Integer getQefHashjoinMax() {
		return getIntValue(QEF_HASHJOIN_MAX);
	}

	public Integer getQefHashjoinMin() {
		return getIntValue(QEF_HASHJOIN_MIN);
	}

	/**
	 * The one qef_ entry in this run returned as raw text instead of Integer.
	 */
	public String getQefMaxMemSleep() {
		return configEntries.get(QEF_MAX_MEM_SLEEP);
	}

	public Integer getQefMemory() {
		return getIntValue(QEF_MEMORY);
	}

	public Boolean getQefNoDependencyChk() {
		return getBooleanValue(QEF_NO_DEPENDENCY_CHK);
	}

	public Integer getQefSortMem() {
		return getIntValue(QEF_SORT_MEM);
	}

	public Integer getQefSorthashMemory() {
		return getIntValue(QEF_SORTHASH_MEMORY);
	}

	public Boolean getQflattenAggregate() {
		return getBooleanValue(QFLATTEN_AGGREGATE);
	}

	public Boolean getQflattenSingleton() {
		return getBooleanValue(QFLATTEN_SINGLETON);
	}

	public String getQsfGuideline() {
		return configEntries.get(QSF_GUIDELINE);
	}

	public Integer getQsfMemory() {
		return getIntValue(QSF_MEMORY);
	}

	public String getQuantumSize() {
		return configEntries.get(QUANTUM_SIZE);
	}

	/**
	 * query_flattening, qflatten_aggregate and qflatten_singleton are separate Boolean entries. No
	 * getter here combines them.
	 */
	public Boolean getQueryFlattening() {
		return getBooleanValue(QUERY_FLATTENING);
	}

	public String getRdfColDefaults() {
		return configEntries.get(RDF_COL_DEFAULTS);
	}

	public String getRdfMaxTbls() {
		return configEntries.get(RDF_MAX_TBLS);
	}

	public Integer getRdfMemory() {
		return getIntValue(RDF_MEMORY);
	}

	public String getRdfTblSynonyms() {
		return configEntries.get(RDF_TBL_SYNONYMS);
	}

	public String getRepDqLockmode() {
		return configEntries.get(REP_DQ_LOCKMODE);
	}

	public String getRepDtMaxlocks() {
		return configEntries.get(REP_DT_MAXLOCKS);
	}

	public String getRepIqLockmode() {
		return configEntries.get(REP_IQ_LOCKMODE);
	}

	public String getRepQmanThreads() {
		return configEntries.get(REP_QMAN_THREADS);
	}

	public String getRepSaLockmode() {
		return configEntries.get(REP_SA_LOCKMODE);
	}

	public String getRepTxqSize() {
		return configEntries.get(REP_TXQ_SIZE);
	}

	public String getResultStructure() {
		return configEntries.get(RESULT_STRUCTURE);
	}

	public Boolean getRuleDelPrefetch() {
		return getBooleanValue(RULE_DEL_PREFETCH);
	}

	public String getRuleDepth() {
		return configEntries.get(RULE_DEPTH);
	}

	public Boolean getRuleUpdPrefetch() {
		return getBooleanValue(RULE_UPD_PREFETCH);
	}

	/**
	 * sc924_error is parsed as Integer, while sc924_stack below stays a String.
	 */
	public Integer getSc924Error() {
		return getIntValue(SC924_ERROR);
	}

	public String getSc924Stack() {
		return configEntries.get(SC924_STACK);
	}

	public String getScfRows() {
		return configEntries.get(SCF_ROWS);
	}

	public String getServerClass() {
		return configEntries.get(SERVER_CLASS);
	}

	public Boolean getSessionAccounting() {
		return getBooleanValue(SESSION_ACCOUNTING);
	}

	public String getSessionCheckInterval() {
		return configEntries.get(SESSION_CHECK_INTERVAL);
	}

	public Integer getSizeIoBuf() {
		return getIntValue(SIZE_IO_BUF);
	}

	/**
	 * sole_cache and sole_server are independent Boolean entries, each read by its own getter.
	 */
	public Boolean getSoleCache() {
		return getBooleanValue(SOLE_CACHE);
	}

	public Boolean getSoleServer() {
		return getBooleanValue(SOLE_SERVER);
	}

	public Integer getStackSize() {
		return getIntValue(STACK_SIZE);
	}

	public Boolean getStrictOrderby() {
		return getBooleanValue(STRICT_ORDERBY);
	}

	public String getSystemIsolation() {
		return configEntries.get(SYSTEM_ISOLATION);
	}

	public String getSystemLockLevel() {
		return configEntries.get(SYSTEM_LOCK_LEVEL);
	}

	/**
	 * The only system_ setting parsed as Integer. The other system_ getters return raw text.
	 */
	public Integer getSystemMaxlocks() {
		return getIntValue(SYSTEM_MAXLOCKS);
	}

	public String getSystemReadlock() {
		return configEntries.get(SYSTEM_READLOCK);
	}

	public String getSystemTimeout() {
		return configEntries.get(SYSTEM_TIMEOUT);
	}

	public Boolean getTableAutoStructure() {
		return getBooleanValue(TABLE_AUTO_STRUCTURE);
	}

	/**
	 * Read as Integer through getIntValue.
	 */
	public Integer getUlmChunkSize() {
		return getIntValue(ULM_CHUNK_SIZE);
	}

	public Boolean getVchCompression() {
		return getBooleanValue(VCH_COMPRESSION);
	}

	public Integer getGwfTcbMemory() {
		return getIntValue(GWF_TCB_MEMORY);
	}
	
	public Integer getGwfSessionMemory() {
		return getIntValue(GWF_SESSION_MEMORY);
	}
	
	/**
	 * The last of the three gwf_ getters. Like the other two, it parses through getIntValue.
	 */
	public Integer getGwfMemory() {
		return getIntValue(GWF_MEMORY);
	}
}
