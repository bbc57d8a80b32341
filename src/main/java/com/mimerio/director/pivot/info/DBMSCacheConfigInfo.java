/*
 * Turns a DBMSCacheConfig into a list of per-cache rows for display. The outer constructor walks
 * every DBMSCacheConfig.Cache constant and builds one DBMSCache for each. Each DBMSCache copies
 * the cache's friendly name and status, and wraps the config's DMFInfo for that cache in a
 * DBMSCacheInfo. DBMSCacheInfo exposes the DMF values through annotated getters, tagging each with
 * a ServerPropertyType and with display name, title and description keys in the
 * %dbmsCacheConfigInfo namespace.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Description;
import com.mimerio.annotations.DescriptionTitle;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.ServerProperty;
import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.object.DBMSCacheConfig;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

/**
 * Represents the info about a DBMS Cache Configuration.
 *
 */
public class DBMSCacheConfigInfo {
	
	/**
	 * Filled once in the constructor and returned as is by getCacheList, so every caller shares
	 * this same list and can change it.
	 */
	private List<DBMSCache> cacheList = new ArrayList<DBMSCache>();
	
	/**
	 * Constructor
	 * @param config a DBMSCacheConfig object
	 */
	public DBMSCacheConfigInfo(DBMSCacheConfig config) {
		// values() yields the constants in declaration order, so the list holds exactly one entry
		// per cache kind, in that order; a new enum constant adds a row with no change here.
		for (DBMSCacheConfig.Cache cache: DBMSCacheConfig.Cache.values()) {
			cacheList.add(new DBMSCache(config, cache));
		}
	}
		
	/**
	 * Returns the list of caches
	 * @return List<DBMSCache>
	 */
	public List<DBMSCache> getCacheList() {
		return cacheList;
	}
	
	/**
	 * Represents info for a DBMS Cache
	 *
	 */
	public class DBMSCache {
		
		private String name;
		private boolean status; 
		private DBMSCacheInfo info;
		private DBMSCacheConfig.Cache cache; 
		private DBMSCacheConfig config;
		
		/**
		 * Constructor
		 * @param config a DBMSCacheConfig object
		 * @param cache enum for the cache kind
		 */
		public DBMSCache(DBMSCacheConfig config, DBMSCacheConfig.Cache cache) {
			// Name and status are copied from config only at construction, so later changes to the
			// config do not show up in them unless a new DBMSCache is built.
			this.config = config;
			this.cache = cache;
			
			setName(cache.getFriendlyName());
			setStatus(config.getStatus(cache));
			// The DMFInfo is wrapped rather than copied, so each DBMSCacheInfo getter reads
			// through to it on every call.
			setInfo(new DBMSCacheInfo(config.getDMFInfo(cache)));
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isStatus() {
			return status;
		}

		public void setStatus(boolean status) {
			this.status = status;
		}

		public DBMSCacheInfo getInfo() {
			return info;
		}

		public void setInfo(DBMSCacheInfo info) {
			this.info = info;
		}		
	}
    
	/**
	 * Represents the DMF properties of a DBMS Cache
	 *
	 */
	public class DBMSCacheInfo {
		/**
		 * Every getter below forwards to this object, so it must be non-null before any property
		 * is read.
		 */
		private DBMSCacheConfig.DMFInfo info;
		
		public DBMSCacheInfo(DBMSCacheConfig.DMFInfo info) {
			this.info = info;
		}
		
		/**
		 * The ServerPropertyType tags split these properties into two kinds: PARAMETER here and on
		 * getDmfGroupSize, getDmfSeparate and getDmfWriteBehind, and DERIVED on the remaining
		 * seven Integer getters.
		 */
		@ServerProperty(ServerPropertyType.PARAMETER)
		@DisplayName("%dbmsCacheConfigInfo.cacheGuideLineDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.cacheGuideLineDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.cacheGuideLineDescription")
		public String getCacheGuideLine() {
			return info.getCacheGuideLine();
		}
	    
		@ServerProperty(ServerPropertyType.DERIVED)
		@DisplayName("%dbmsCacheConfigInfo.dmfCacheSizeDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.dmfCacheSizeDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.dmfCacheSizeDescription")
		public Integer getDmfCacheSize() {
			return info.getDmfCacheSize();
		}
		     
		@ServerProperty(ServerPropertyType.DERIVED)
		@DisplayName("%dbmsCacheConfigInfo.dmfFreeLimitDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.dmfFreeLimitDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.dmfFreeLimitDescription")
		public Integer getDmfFreeLimit() {
			return info.getDmfFreeLimit();
		}
	    
		@ServerProperty(ServerPropertyType.DERIVED)
		@DisplayName("%dbmsCacheConfigInfo.dmfGroupCountDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.dmfGroupCountDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.dmfGroupCountDescription")
		public Integer getDmfGroupCount() {
			return info.getDmfGroupCount();
		}
	    
		@ServerProperty(ServerPropertyType.PARAMETER)
		@DisplayName("%dbmsCacheConfigInfo.dmfGroupSizeDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.dmfGroupSizeDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.dmfGroupSizeDescription")
		public Integer getDmfGroupSize() {
			return info.getDmfGroupSize();
		}
	    
		@ServerProperty(ServerPropertyType.DERIVED)
		@DisplayName("%dbmsCacheConfigInfo.dmfMemoryDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.dmfMemoryDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.dmfMemoryDescription")
		public Integer getDmfMemory() {
			return info.getDmfMemory();
		}
	    
		@ServerProperty(ServerPropertyType.DERIVED)
		@DisplayName("%dbmsCacheConfigInfo.dmfModifyLimitDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.dmfModifyLimitDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.dmfModifyLimitDescription")
		public Integer getDmfModifyLimit() {
			return info.getDmfModifyLimit();
		}
	    
		@ServerProperty(ServerPropertyType.DERIVED)
		@DisplayName("%dbmsCacheConfigInfo.dmfWbEndDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.dmfWbEndDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.dmfWbEndDescription")
		public Integer getDmfWbEnd() {
			return info.getDmfWbEnd();
		}
	    
		@ServerProperty(ServerPropertyType.DERIVED)
		@DisplayName("%dbmsCacheConfigInfo.dmfWbStartDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.dmfWbStartDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.dmfWbStartDescription")
		public Integer getDmfWbStart() {
			return info.getDmfWbStart();
		}
	    
		@ServerProperty(ServerPropertyType.PARAMETER)
		@DisplayName("%dbmsCacheConfigInfo.dmfSeparateDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.dmfSeparateDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.dmfSeparateDescription")
		public Boolean getDmfSeparate() {
			return info.getDmfSeparate();
		}
	    
		@ServerProperty(ServerPropertyType.PARAMETER)
		@DisplayName("%dbmsCacheConfigInfo.dmfWriteBehindDisplayName")
		@DescriptionTitle("%dbmsCacheConfigInfo.dmfWriteBehindDescriptionTitle")
		@Description("%dbmsCacheConfigInfo.dmfWriteBehindDescription")
		public Boolean getDmfWriteBehind() {
			return info.getDmfWriteBehind();
		}	
	}   
}
