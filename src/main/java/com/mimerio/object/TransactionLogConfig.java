/*
 * Gives typed read access to transaction-log configuration entries held by the ConfigObject
 * superclass. The constructor passes the LOG_ALL pattern up, and each getter then looks one key up
 * in the inherited configEntries. Text settings are returned as stored, numeric ones go through
 * getIntValue and flags through getBooleanValue. getLog and getDualLog build numbered keys for
 * positions 1 to 16.
 */
package com.mimerio.object;

/**
 * Configuration parameters for transaction logging
 *
 */
public class TransactionLogConfig extends ConfigObject
{
    /**
     * Pattern handed to the ConfigObject constructor; the key constants below are the names the
     * getters look up.
     */
    private final static String LOG_ALL = "rcp.log\\.*\\.*";

    private final static String ARCHIVER_INTERVAL = "archiver_interval";
    private final static String ARCHIVER_REFRESH = "archiver_refresh";
    private final static String BLOCK_SIZE = "block_size";
    private final static String BUFFER_COUNT = "buffer_count";
    private final static String CP_INTERVAL = "cp_interval";
    private final static String CP_INTERVAL_MB = "cp_interval_mb";
    private final static String DATABASE_LIMIT = "database_limit";
    private final static String DUAL_LOG_NAME = "dual_log_name";
    private final static String FORCE_ABORT_LIMIT = "force_abort_limit";
    private final static String FULL_LIMIT = "full_limit";
    private final static String LGK_MEMORY_LOCK = "lgk_memory_lock";
    private final static String LOG_FILE_NAME = "log_file_name";
    private final static String LOG_FILE_PARTS = "log_file_parts";
    private final static String OPTIMIZE_WRITES = "optimize_writes";
    private final static String READBACKWARD_BLOCKS = "readbackward_blocks";
    private final static String READFORWARD_BLOCKS = "readforward_blocks";
    private final static String TX_LIMIT = "tx_limit";

    public TransactionLogConfig(InstanceObject instObj)
    {
        super(instObj, LOG_ALL);
    }

    @Override
    public void getData(boolean refresh)
    {
        super.getData(refresh);
    }

    public String getLogFileName()
    {
        // Text entries come back exactly as stored, with no conversion, unlike the numeric
        // getters.
        return configEntries.get(LOG_FILE_NAME);
    }

    public String getDualLogName()
    {
        return configEntries.get(DUAL_LOG_NAME);
    }

    public Integer getLogFileParts()
    {
        // Conversion to Integer is left to the inherited getIntValue helper, as in every numeric
        // getter here.
        return getIntValue(LOG_FILE_PARTS);
    }

    public Integer getArchiverInterval()
    {
        return getIntValue(ARCHIVER_INTERVAL);
    }

    public Integer getArchiverRefresh()
    {
        return getIntValue(ARCHIVER_REFRESH);
    }

    public Integer getBlockSize()
    {
        return getIntValue(BLOCK_SIZE);
    }

    public Integer getBufferCount()
    {
        return getIntValue(BUFFER_COUNT);
    }

    public Integer getCpInterval()
    {
        return getIntValue(CP_INTERVAL);
    }

    public Integer getCpIntervalMb()
    {
        return getIntValue(CP_INTERVAL_MB);
    }

    public Integer getDatabaseLimit()
    {
        return getIntValue(DATABASE_LIMIT);
    }

    public Integer getForceAbortLimit()
    {
        return getIntValue(FORCE_ABORT_LIMIT);
    }

    public Integer getFullLimit()
    {
        return getIntValue(FULL_LIMIT);
    }

    public Boolean getLgkMemoryLock()
    {
        // Flags go through the inherited getBooleanValue helper rather than being parsed here.
        return getBooleanValue(LGK_MEMORY_LOCK);
    }

    public Boolean getOptimizeWrites()
    {
        return getBooleanValue(OPTIMIZE_WRITES);
    }

    public Integer getReadbackwardBlocks()
    {
        return getIntValue(READBACKWARD_BLOCKS);
    }

    public Integer getReadforwardBlocks()
    {
        return getIntValue(READFORWARD_BLOCKS);
    }

    public Integer getTxLimit()
    {
        return getIntValue(TX_LIMIT);
    }

    public String getLog(int index)
    {
        // Only positions 1 to 16 are looked up; an index of 0 or 17 returns null before any key is
        // built.
        if (index < 1 || index > 16)
            return null;
        // The key is the prefix plus the decimal index, so index 3 gives "log_file_3".
        String key = "log_file_" + String.valueOf(index);

        return configEntries.get(key);
    }

    public String getDualLog(int index)
    {
        if (index < 1 || index > 16)
            return null;
        // Same scheme as getLog with its own prefix, so index 16 gives "dual_log_16".
        String key = "dual_log_" + String.valueOf(index);

        return configEntries.get(key);
    }
}
