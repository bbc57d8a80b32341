/*
 * Reads one server class's cache settings, for each page-size cache, from a scan of server
 * entries. Each DMFInfo copies its values out of the shared entry map once, when built, using a
 * key prefix made of the server class name and the cache name. getDMFInfo builds one DMFInfo per
 * cache on first request and keeps it. Status lookups instead read the map on every call.
 */
package com.mimerio.object;

import com.mimerio.util.Intl;

/**
 * Holds DBMS Cache configuration information.
 */
public class DBMSCacheConfig extends ConfigObject {

    /**
     * A non-static inner class, so it can read serverClassName and the outer entry map. Its fields
     * are a snapshot taken in the constructor, so a later reload of the entries or a new
     * serverClassName does not change an instance already built.
     */
    public class DMFInfo {
        private static final String CACHE_GUIDELINES  = "cache_guideline";
        private static final String DMF_CACHE_SIZE    = "dmf_cache_size";
        private static final String DMF_FREE_LIMIT    = "dmf_free_limit";
        private static final String DMF_GROUP_COUNT   = "dmf_group_count";
        private static final String DMF_GROUP_SIZE    = "dmf_group_size";
        private static final String DMF_MEMORY        = "dmf_memory";
        private static final String DMF_MODIFY_LIMIT  = "dmf_modify_limit";
        private static final String DMF_WB_END        = "dmf_wb_end";
        private static final String DMF_WB_START      = "dmf_wb_start";
        private static final String DMF_WRITE_BEHIND  = "dmf_write_behind";
        private static final String DMF_SEPARATE      = "dmf_separate";
        private String              cacheGuideline;
        private Integer             dmfCacheSize;
        private Integer             dmfFreeLimit;
        private Integer             dmfGroupCount;
        private Integer             dmfGroupSize;
        private Integer             dmfMemory;
        private Integer             dmfModifyLimit;
        private Integer             dmfWbEnd;
        private Integer             dmfWbStart;
        private Boolean             dmfWriteBehind;
        private Boolean             dmfSeparate;
        private Cache               cache;
        private String              resourcePrefix;

        public DMFInfo(Cache cache) {
            this.cache = cache;
            // P2K keys have no cache segment: for server class "srv", P2K reads
            // "srv.dmf_cache_size" while P8K reads "srv.p8k.dmf_cache_size".
            if (cache != Cache.P2K) {
                this.resourcePrefix = String.format("%1$s.%2$s.", serverClassName, 
                                                    cache.toString().toLowerCase());
            } else {
                this.resourcePrefix = serverClassName + ".";
            }
            // A missing or empty integer entry leaves its field null; a non-numeric one throws
            // NumberFormatException out of this constructor and so out of getDMFInfo.
            setCacheGuideline(getConfigValue(resourcePrefix, CACHE_GUIDELINES));
            setDmfCacheSize(getIntValue(resourcePrefix, DMF_CACHE_SIZE));
            setDmfFreeLimit(getIntValue(resourcePrefix, DMF_FREE_LIMIT));
            setDmfGroupCount(getIntValue(resourcePrefix, DMF_GROUP_COUNT));
            setDmfGroupSize(getIntValue(resourcePrefix, DMF_GROUP_SIZE));
            setDmfMemory(getIntValue(resourcePrefix, DMF_MEMORY));
            setDmfModifyLimit(getIntValue(resourcePrefix, DMF_MODIFY_LIMIT));
            setDmfWbEnd(getIntValue(resourcePrefix, DMF_WB_END));
            setDmfWbStart(getIntValue(resourcePrefix, DMF_WB_START));
            // Boolean fields are true only for "ON", in any case, after trimming; other non-empty
            // text gives false, and a missing entry gives null.
            setDmfWriteBehind(getBooleanValue(resourcePrefix, DMF_WRITE_BEHIND));
            setDmfSeparate(getBooleanValue(resourcePrefix, DMF_SEPARATE));
        }
        
        public Cache getCache() {
            return cache;
        }
    
        public String getCacheGuideLine() {
            return cacheGuideline;
        }

        public void setCacheGuideline(String cacheGuideline) {
            this.cacheGuideline = cacheGuideline;
        }
    
        public Integer getDmfCacheSize() {
            return dmfCacheSize;
        }

        public void setDmfCacheSize(Integer dmfCacheSize) {
            this.dmfCacheSize = dmfCacheSize;
        }
    
        public Integer getDmfFreeLimit() {
            return dmfFreeLimit;
        }

        public void setDmfFreeLimit(Integer dmfFreeLimit) {
            this.dmfFreeLimit = dmfFreeLimit;
        }
    
        public Integer getDmfGroupCount() {
            return dmfGroupCount;
        }

        public void setDmfGroupCount(Integer dmfGroupCount) {
            this.dmfGroupCount = dmfGroupCount;
        }
    
        public Integer getDmfGroupSize() {
            return dmfGroupSize;
        }

        public void setDmfGroupSize(Integer dmfGroupSize) {
            this.dmfGroupSize = dmfGroupSize;
        }
    
        public Integer getDmfMemory() {
            return dmfMemory;
        }

        public void setDmfMemory(Integer dmfMemory) {
            this.dmfMemory = dmfMemory;
        }
    
        public Integer getDmfModifyLimit() {
            return dmfModifyLimit;
        }

        public void setDmfModifyLimit(Integer dmfModifyLimit) {
            this.dmfModifyLimit = dmfModifyLimit;
        }
    
        public Integer getDmfWbEnd() {
            return dmfWbEnd;
        }

        public void setDmfWbEnd(Integer dmfWbEnd) {
            this.dmfWbEnd = dmfWbEnd;
        }
    
        public Integer getDmfWbStart() {
            return dmfWbStart;
        }

        public void setDmfWbStart(Integer dmfWbStart) {
            this.dmfWbStart = dmfWbStart;
        }
    
        public Boolean getDmfWriteBehind() {
            return dmfWriteBehind;
        }

        public void setDmfWriteBehind(Boolean dmfWriteBehind) {
            this.dmfWriteBehind = dmfWriteBehind;
        }
    
        public Boolean getDmfSeparate() {
            return dmfSeparate;
        }

        public void setDmfSeparate(Boolean dmfSeparate) {
            this.dmfSeparate = dmfSeparate;
        }
    }

    /**
     * The lowercase constant name (p2k, p4k and so on) is the segment used in the config keys for
     * that cache.
     */
    public static enum Cache {
        P2K("dbmsCache.p2k"),
        P4K("dbmsCache.p4k"),
        P8K("dbmsCache.p8k"),
        P16K("dbmsCache.p16k"),
        P32K("dbmsCache.p32k"),
        P64K("dbmsCache.p64k");
        
        private String      friendlyName;
        
        /**
         * The label is resolved through Intl once, when the enum is initialised, not on each
         * getFriendlyName call.
         */
        private Cache(String friendlyNameKey) {
            this.friendlyName = Intl.getString(friendlyNameKey);
        }
        
        public String getFriendlyName() {
            return friendlyName;
        }
    };

    /**
     * Passed unchanged as the scan query; keys are truncated by the base class at its default two
     * levels.
     */
    private static final String DBMS_CACHE_ALL  = "dbms\\.private.\\*\\.*";
    private String              serverClassName;
    private static final String P2K_STATUS      = "cache.p2k_status";
    private static final String P4K_STATUS      = "cache.p4k_status";
    private static final String P8K_STATUS      = "cache.p8k_status";
    private static final String P16K_STATUS     = "cache.p16k_status";
    private static final String P32K_STATUS     = "cache.p32k_status";
    private static final String P64K_STATUS     = "cache.p64k_status";
    private static final String DMF_CONNECT     = "config.dmf_connect";
    private DMFInfo             p2k             = null;
    private DMFInfo             p4k             = null;
    private DMFInfo             p8k             = null;
    private DMFInfo             p16k            = null;
    private DMFInfo             p32k            = null;
    private DMFInfo             p64k            = null;

    /**
     * The base constructor has already loaded the entries by the time serverClassName is set;
     * loading does not use it, but every later lookup does.
     */
    public DBMSCacheConfig(String serverClassName, InstanceObject instObj) {
        super(instObj, DBMS_CACHE_ALL);
        this.setServerClassName(serverClassName);
    }

    /**
     * Unlike DMFInfo, every cache including P2K has a cache segment here: P4K for server class
     * "srv" looks up "srv.cache.p4k_status". The result is null when the entry is absent or empty.
     */
    public Boolean getStatus(Cache cache) {
        return getBooleanValue(String.format("%1$s.cache.%2$s_status", 
                                             serverClassName, cache.toString().toLowerCase()));
    }

    public String getServerClassName() {
        return serverClassName;
    }

    public void setServerClassName(String serverClassName) {
        this.serverClassName = serverClassName;
    }

    /**
     * After the first call for a cache, the same instance comes back each time. A null argument
     * makes the switch throw NullPointerException, and every constant has a case, so a non-null
     * argument never gives null.
     */
    public DMFInfo getDMFInfo(Cache cache) {
        switch (cache) {
            case P2K:
                return getP2k();
            case P4K:
                return getP4k();
            case P8K:
                return getP8k();
            case P16K:
                return getP16k();
            case P32K:
                return getP32k();
            case P64K:
                return getP64k();
            default:
                break;
        }
        return null;
    }

    /**
     * Built on first request and kept in its field; the other size getters follow the same
     * pattern.
     */
    private DMFInfo getP2k() {
        if (this.p2k == null) {
            this.p2k = new DMFInfo(Cache.P2K);
        }
        return this.p2k;
    }

    private DMFInfo getP4k() {
        if (this.p4k == null) {
            this.p4k = new DMFInfo(Cache.P4K);
        }
        return this.p4k;
    }

    private DMFInfo getP8k() {
        if (this.p8k == null) {
            this.p8k = new DMFInfo(Cache.P8K);
        }
        return this.p8k;
    }

    private DMFInfo getP16k() {
        if (this.p16k == null) {
            this.p16k = new DMFInfo(Cache.P16K);
        }
        return this.p16k;
    }

    private DMFInfo getP32k() {
        if (this.p32k == null) {
            this.p32k = new DMFInfo(Cache.P32K);
        }
        return this.p32k;
    }

    private DMFInfo getP64k() {
        if (this.p64k == null) {
            this.p64k = new DMFInfo(Cache.P64K);
        }
        return this.p64k;
    }
}
