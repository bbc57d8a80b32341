/*
 * Presents one instance's DBMS server configuration as a flat set of annotated, read-only
 * properties, all backed by a single DBMSServerConfig held in the inherited configObj field. The
 * constructor fetches that object once from the inherited instObj, after the superclass
 * constructor has run. getData passes a reload flag to it, and each property getter hands back the
 * object's current value with no conversion or caching. Apart from the delegated call, getters
 * differ only in their annotations: a ServerProperty tag of PARAMETER or DERIVED plus three key
 * strings for display name, description title and description. Cache settings are reached through
 * a separate DBMSCacheConfigInfo wrapper that is built on demand.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DescriptionTitle;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.ServerProperty;
import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.object.DBMSServerConfig;

/**
 * Declares no fields of its own: configObj and instObj both come from ConfigInfo. The
 * DBMSServerConfig type argument is what lets configObj take the DBMS-specific calls made by every
 * getter below.
 */
public class DBMSServerConfigInfo extends ConfigInfo<DBMSServerConfig>
{
    /**
     * ii goes to the superclass first, and the next line reads this.instObj, so this constructor
     * depends on the superclass constructor having set that field from ii before it returns.
     */
    public DBMSServerConfigInfo(InstanceInfo ii)
    {
	super(ii);
	// The config object is looked up only here, at construction, and no later method looks it up
	// again, so a wrapper reads the same object for its whole life. The false argument is passed
	// as written. If this lookup yields null, every delegating method below throws
	// NullPointerException on first use.
	configObj = this.instObj.getDbmsServerConfig(false);
    }

    /**
     * Returns nothing and passes reload on unchanged, so any loading or refreshing happens inside
     * DBMSServerConfig.getData. None of the property getters call this method, so ordering loads
     * against reads is left to the caller.
     */
    public void getData(boolean reload)
    {
	configObj.getData(reload);
    }
    
    /**
     * Returns the same object the getters read from, not a copy. Anything a caller does to it is
     * therefore seen by every getter of this wrapper and by getDBMSCacheConfigInfo.
     */
    public DBMSServerConfig getDBMSServerConfig()
    {
	return configObj;
    }

    /**
     * Builds a new DBMSCacheConfigInfo on each call, around whatever getDBMSCacheConfig returns at
     * that moment, so two calls give two distinct wrappers that differ by identity. It carries
     * Browsable(false) and none of the ServerProperty or text annotations that the property
     * getters carry.
     */
    @Browsable(false)
    public DBMSCacheConfigInfo getDBMSCacheConfigInfo()
    {
	return new DBMSCacheConfigInfo(configObj.getDBMSCacheConfig());
    }
    
    /**
     * Down to getVchCompression, each property getter has one shape: a ServerProperty tag, then
     * DisplayName, DescriptionTitle and Description keys built from "%dbmsConfigInfo.", a stem and
     * a fixed suffix, then a one-line call to the getter of the same name on configObj. The stem
     * is the method name without "get" and with its first letter lowered, here activeLimit.
     * Keeping that stem in step with the method name is what ties each getter to its own three
     * strings.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.activeLimitDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.activeLimitDescriptionTitle")
    @Description("%dbmsConfigInfo.activeLimitDescription")
    public String getActiveLimit()
    {
	// The limit comes back as a String, not a number, so a caller that needs arithmetic parses it
	// itself; a null from configObj reaches the caller as null.
	return configObj.getActiveLimit();
    }

    /**
     * Like getActiveLimit, this getter is tagged DERIVED; the tag is the only thing in the class
     * that sets it apart from the PARAMETER getters, whose bodies have the same form.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.ambigReplace64compatDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.ambigReplace64compatDescriptionTitle")
    @Description("%dbmsConfigInfo.ambigReplace64compatDescription")
    public Boolean getAmbigReplace64compat()
    {
	// The result is a boxed Boolean, so it can be null as well as true or false; a caller that
	// assigns it to a primitive boolean gets NullPointerException whenever configObj returns null.
	return configObj.getAmbigReplace64compat();
    }

    /**
     * This is the first getter tagged PARAMETER. Changing a tag here changes only the annotation
     * value this class exposes, not what configObj returns.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.batchCopyOptimDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.batchCopyOptimDescriptionTitle")
    @Description("%dbmsConfigInfo.batchCopyOptimDescription")
    public Boolean getBatchCopyOptim()
    {
	return configObj.getBatchCopyOptim();
    }

    /**
     * The getters sharing the blob stem do not share a return type. The etab page size, the four
     * inline sizes and the locator count come back as Integer, but getBlobEtabStructure returns
     * String, so the group cannot be treated as all numeric.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.blobEtabPageSizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.blobEtabPageSizeDescriptionTitle")
    @Description("%dbmsConfigInfo.blobEtabPageSizeDescription")
    public Integer getBlobEtabPageSize()
    {
	// No range or unit check happens here: zero, a negative value or null reaches the caller just
	// as configObj supplies it.
	return configObj.getBlobEtabPageSize();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.blobEtabStructureDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.blobEtabStructureDescriptionTitle")
    @Description("%dbmsConfigInfo.blobEtabStructureDescription")
    public String getBlobEtabStructure()
    {
	// Returned as text, in the same way as getResultStructure further down; neither value is
	// checked against any set of allowed values in this class.
	return configObj.getBlobEtabStructure();
    }

    /**
     * getBlobInlLineSz, getBlobInlPolySz, getBlobInlStrSz and getBlobInlTempSz differ only in the
     * delegated call and the key stem, and each stem repeats its own method name letter for
     * letter.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.blobInlLineSzDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.blobInlLineSzDescriptionTitle")
    @Description("%dbmsConfigInfo.blobInlLineSzDescription")
    public Integer getBlobInlLineSz()
    {
	return configObj.getBlobInlLineSz();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.blobInlPolySzDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.blobInlPolySzDescriptionTitle")
    @Description("%dbmsConfigInfo.blobInlPolySzDescription")
    public Integer getBlobInlPolySz()
    {
	return configObj.getBlobInlPolySz();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.blobInlStrSzDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.blobInlStrSzDescriptionTitle")
    @Description("%dbmsConfigInfo.blobInlStrSzDescription")
    public Integer getBlobInlStrSz()
    {
	return configObj.getBlobInlStrSz();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.blobInlTempSzDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.blobInlTempSzDescriptionTitle")
    @Description("%dbmsConfigInfo.blobInlTempSzDescription")
    public Integer getBlobInlTempSz()
    {
	return configObj.getBlobInlTempSz();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.blobLocatorsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.blobLocatorsDescriptionTitle")
    @Description("%dbmsConfigInfo.blobLocatorsDescription")
    public Integer getBlobLocators()
    {
	// Another Integer from the blob group; as with the sizes above it, the boxed value may be
	// null, and the wrapper does not substitute a default.
	return configObj.getBlobLocators();
    }

    /**
     * Returned as a String, unlike the Integer-typed blob values just above; the wrapper never
     * converts between the two representations.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.blockHoldfactorDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.blockHoldfactorDescriptionTitle")
    @Description("%dbmsConfigInfo.blockHoldfactorDescription")
    public String getBlockHoldfactor()
    {
	return configObj.getBlockHoldfactor();
    }

    /**
     * getCacheDynamic, getCacheLock and getCacheName are tagged PARAMETER, while getCacheSharing
     * below is DERIVED. All four are read from this DBMS config object, not from the
     * DBMSCacheConfigInfo wrapper that getDBMSCacheConfigInfo returns.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.cacheDynamicDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.cacheDynamicDescriptionTitle")
    @Description("%dbmsConfigInfo.cacheDynamicDescription")
    public Boolean getCacheDynamic()
    {
	return configObj.getCacheDynamic();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.cacheLockDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.cacheLockDescriptionTitle")
    @Description("%dbmsConfigInfo.cacheLockDescription")
    public Boolean getCacheLock()
    {
	return configObj.getCacheLock();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.cacheNameDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.cacheNameDescriptionTitle")
    @Description("%dbmsConfigInfo.cacheNameDescription")
    public String getCacheName()
    {
	// The name is passed through as a String; an empty or null value is not replaced.
	return configObj.getCacheName();
    }

    /**
     * Tagged DERIVED, unlike the three other cache getters above it, although its body has the
     * same form as theirs.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.cacheSharingDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.cacheSharingDescriptionTitle")
    @Description("%dbmsConfigInfo.cacheSharingDescription")
    public Boolean getCacheSharing()
    {
	return configObj.getCacheSharing();
    }

    /**
     * A boxed Boolean tagged PARAMETER; like the other Boolean getters, it can return null.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.cardinalityCheckDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.cardinalityCheckDescriptionTitle")
    @Description("%dbmsConfigInfo.cardinalityCheckDescription")
    public Boolean getCardinalityCheck()
    {
	return configObj.getCardinalityCheck();
    }

    /**
     * Tagged PARAMETER, whereas getActiveLimit and getDatabaseLimit are DERIVED; all three return
     * limits as String.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.connectLimitDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.connectLimitDescriptionTitle")
    @Description("%dbmsConfigInfo.connectLimitDescription")
    public String getConnectLimit()
    {
	return configObj.getConnectLimit();
    }

    /**
     * Tagged DERIVED; the Boolean comes directly from configObj.getCpuStatistics with nothing
     * computed here.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.cpuStatisticsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.cpuStatisticsDescriptionTitle")
    @Description("%dbmsConfigInfo.cpuStatisticsDescription")
    public Boolean getCpuStatistics()
    {
	return configObj.getCpuStatistics();
    }

    /**
     * A String and not a Boolean, unlike getVchCompression further down, so the two compression
     * getters must be read with different types.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.createCompressionDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.createCompressionDescriptionTitle")
    @Description("%dbmsConfigInfo.createCompressionDescription")
    public String getCreateCompression()
    {
	return configObj.getCreateCompression();
    }

    /**
     * getCursorDefaultOpen and getCursorLimit are tagged PARAMETER and getCursorUpdateMode is
     * DERIVED; all three return String.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.cursorDefaultOpenDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.cursorDefaultOpenDescriptionTitle")
    @Description("%dbmsConfigInfo.cursorDefaultOpenDescription")
    public String getCursorDefaultOpen()
    {
	return configObj.getCursorDefaultOpen();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.cursorLimitDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.cursorLimitDescriptionTitle")
    @Description("%dbmsConfigInfo.cursorLimitDescription")
    public String getCursorLimit()
    {
	return configObj.getCursorLimit();
    }

    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.cursorUpdateModeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.cursorUpdateModeDescriptionTitle")
    @Description("%dbmsConfigInfo.cursorUpdateModeDescription")
    public String getCursorUpdateMode()
    {
	return configObj.getCursorUpdateMode();
    }

    /**
     * Tagged DERIVED, like getActiveLimit, while getConnectLimit, getCursorLimit and getEventLimit
     * are PARAMETER.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.databaseLimitDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.databaseLimitDescriptionTitle")
    @Description("%dbmsConfigInfo.databaseLimitDescription")
    public String getDatabaseLimit()
    {
	return configObj.getDatabaseLimit();
    }

    /**
     * The only property getter in the class that pairs Browsable(false) with the full
     * ServerProperty and text annotations; getDBMSCacheConfigInfo has Browsable(false) alone.
     */
    @Browsable(false)
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.databaseListDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.databaseListDescriptionTitle")
    @Description("%dbmsConfigInfo.databaseListDescription")
    public String getDatabaseList()
    {
	// The list comes back as one String; this class does not split it, so any separator handling
	// is left to the caller.
	return configObj.getDatabaseList();
    }

    /**
     * The boxed Boolean is passed straight through; no check against other authentication settings
     * happens here.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.dbmsAuthenticationDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.dbmsAuthenticationDescriptionTitle")
    @Description("%dbmsConfigInfo.dbmsAuthenticationDescription")
    public Boolean getDbmsAuthentication()
    {
	return configObj.getDbmsAuthentication();
    }

    /**
     * Tagged DERIVED, whereas getDefaultUnicodeCollation a few getters below is PARAMETER,
     * although both return String.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.defaultCollationDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.defaultCollationDescriptionTitle")
    @Description("%dbmsConfigInfo.defaultCollationDescription")
    public String getDefaultCollation()
    {
	return configObj.getDefaultCollation();
    }

    /**
     * A PARAMETER Boolean; a null from configObj is returned unchanged rather than being treated
     * as false.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.defaultJournalingDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.defaultJournalingDescriptionTitle")
    @Description("%dbmsConfigInfo.defaultJournalingDescription")
    public Boolean getDefaultJournaling()
    {
	return configObj.getDefaultJournaling();
    }

    /**
     * An Integer, unlike getBlobEtabPageSize's neighbours of type String; the value is not rounded
     * or checked here.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.defaultPageSizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.defaultPageSizeDescriptionTitle")
    @Description("%dbmsConfigInfo.defaultPageSizeDescription")
    public Integer getDefaultPageSize()
    {
	return configObj.getDefaultPageSize();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.defaultUnicodeCollationDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.defaultUnicodeCollationDescriptionTitle")
    @Description("%dbmsConfigInfo.defaultUnicodeCollationDescription")
    public String getDefaultUnicodeCollation()
    {
	return configObj.getDefaultUnicodeCollation();
    }

    /**
     * A DERIVED Boolean; as with every getter here, reading it has no side effect on configObj
     * beyond the delegated call.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.defineAddressDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.defineAddressDescriptionTitle")
    @Description("%dbmsConfigInfo.defineAddressDescription")
    public Boolean getDefineAddress()
    {
	return configObj.getDefineAddress();
    }

    /**
     * A String, like getOpfPqDop further down; the two getters call separate methods on configObj
     * and are not linked in this class.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.degreeOfParallelismDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.degreeOfParallelismDescriptionTitle")
    @Description("%dbmsConfigInfo.degreeOfParallelismDescription")
    public String getDegreeOfParallelism()
    {
	return configObj.getDegreeOfParallelism();
    }

    /**
     * A DERIVED Boolean; its key stem dmcm follows the same method-name pattern as the others.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.dmcmDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.dmcmDescriptionTitle")
    @Description("%dbmsConfigInfo.dmcmDescription")
    public Boolean getDmcm()
    {
	return configObj.getDmcm();
    }

    /**
     * In the dmf group, getDmfBuildPages, getDmfCryptMaxkeys, getDmfDbCacheSize,
     * getDmfTblCacheSize and getDmfTcbLimit return String, while getDmfIntSortSize returns
     * Integer.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.dmfBuildPagesDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.dmfBuildPagesDescriptionTitle")
    @Description("%dbmsConfigInfo.dmfBuildPagesDescription")
    public String getDmfBuildPages()
    {
	return configObj.getDmfBuildPages();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.dmfCryptMaxkeysDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.dmfCryptMaxkeysDescriptionTitle")
    @Description("%dbmsConfigInfo.dmfCryptMaxkeysDescription")
    public String getDmfCryptMaxkeys()
    {
	return configObj.getDmfCryptMaxkeys();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.dmfDbCacheSizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.dmfDbCacheSizeDescriptionTitle")
    @Description("%dbmsConfigInfo.dmfDbCacheSizeDescription")
    public String getDmfDbCacheSize()
    {
	return configObj.getDmfDbCacheSize();
    }

    /**
     * The Integer exception in the dmf group; code that iterates over these getters by prefix has
     * to allow for this type.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.dmfIntSortSizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.dmfIntSortSizeDescriptionTitle")
    @Description("%dbmsConfigInfo.dmfIntSortSizeDescription")
    public Integer getDmfIntSortSize()
    {
	return configObj.getDmfIntSortSize();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.dmfTblCacheSizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.dmfTblCacheSizeDescriptionTitle")
    @Description("%dbmsConfigInfo.dmfTblCacheSizeDescription")
    public String getDmfTblCacheSize()
    {
	return configObj.getDmfTblCacheSize();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.dmfTcbLimitDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.dmfTcbLimitDescriptionTitle")
    @Description("%dbmsConfigInfo.dmfTcbLimitDescription")
    public String getDmfTcbLimit()
    {
	return configObj.getDmfTcbLimit();
    }

    /**
     * getEventLimit and getEventPriority both return String and are tagged PARAMETER.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.eventLimitDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.eventLimitDescriptionTitle")
    @Description("%dbmsConfigInfo.eventLimitDescription")
    public String getEventLimit()
    {
	return configObj.getEventLimit();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.eventPriorityDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.eventPriorityDescriptionTitle")
    @Description("%dbmsConfigInfo.eventPriorityDescription")
    public String getEventPriority()
    {
	return configObj.getEventPriority();
    }

    /**
     * A PARAMETER Boolean; null, true and false all pass through unchanged.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.fallocateDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.fallocateDescriptionTitle")
    @Description("%dbmsConfigInfo.fallocateDescription")
    public Boolean getFallocate()
    {
	return configObj.getFallocate();
    }

    /**
     * Tagged DERIVED, one of the Boolean getters with that tag, along with
     * getAmbigReplace64compat, getCacheSharing, getCpuStatistics, getDefineAddress, getDmcm, the
     * two qflatten getters, getSoleCache and getSoleServer.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.fastCommitDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.fastCommitDescriptionTitle")
    @Description("%dbmsConfigInfo.fastCommitDescription")
    public Boolean getFastCommit()
    {
	return configObj.getFastCommit();
    }

    /**
     * getGcInterval, getGcNumTicks and getGcThreshold all return String, so no numeric comparison
     * between them happens here.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.gcIntervalDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.gcIntervalDescriptionTitle")
    @Description("%dbmsConfigInfo.gcIntervalDescription")
    public String getGcInterval()
    {
	return configObj.getGcInterval();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.gcNumTicksDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.gcNumTicksDescriptionTitle")
    @Description("%dbmsConfigInfo.gcNumTicksDescription")
    public String getGcNumTicks()
    {
	return configObj.getGcNumTicks();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.gcThresholdDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.gcThresholdDescriptionTitle")
    @Description("%dbmsConfigInfo.gcThresholdDescription")
    public String getGcThreshold()
    {
	return configObj.getGcThreshold();
    }

    /**
     * A boxed Boolean tagged PARAMETER, passed through from configObj.getHexSessionIds.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.hexSessionIdsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.hexSessionIdsDescriptionTitle")
    @Description("%dbmsConfigInfo.hexSessionIdsDescription")
    public Boolean getHexSessionIds()
    {
	return configObj.getHexSessionIds();
    }

    /**
     * The first of the DERIVED Integer getters whose names end in Memory; the others are
     * getOpfMemory, getPsfMemory, getQefDshMemory, getQefMemory, getQefSorthashMemory,
     * getQsfMemory and getRdfMemory. The gwf memory getters at the end also return Integer but are
     * tagged PARAMETER.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.imaMemoryDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.imaMemoryDescriptionTitle")
    @Description("%dbmsConfigInfo.imaMemoryDescription")
    public Integer getImaMemory()
    {
	return configObj.getImaMemory();
    }

    /**
     * A String passed through unchanged; no path handling is done here.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.imageNameDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.imageNameDescriptionTitle")
    @Description("%dbmsConfigInfo.imageNameDescription")
    public String getImageName()
    {
	return configObj.getImageName();
    }

    /**
     * A PARAMETER Boolean; as with the others, the wrapper adds no default for null.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.intMathI8ResultDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.intMathI8ResultDescriptionTitle")
    @Description("%dbmsConfigInfo.intMathI8ResultDescription")
    public Boolean getIntMathI8Result()
    {
	return configObj.getIntMathI8Result();
    }

    /**
     * getLogEscLprSc, getLogEscLprUt, getLogEscLptSc and getLogEscLptUt are all PARAMETER
     * Booleans. Their stems differ only in the Lpr/Lpt and Sc/Ut parts, so each method's three
     * keys must match its own stem letter for letter.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.logEscLprScDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.logEscLprScDescriptionTitle")
    @Description("%dbmsConfigInfo.logEscLprScDescription")
    public Boolean getLogEscLprSc()
    {
	return configObj.getLogEscLprSc();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.logEscLprUtDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.logEscLprUtDescriptionTitle")
    @Description("%dbmsConfigInfo.logEscLprUtDescription")
    public Boolean getLogEscLprUt()
    {
	return configObj.getLogEscLprUt();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.logEscLptScDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.logEscLptScDescriptionTitle")
    @Description("%dbmsConfigInfo.logEscLptScDescription")
    public Boolean getLogEscLptSc()
    {
	return configObj.getLogEscLptSc();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.logEscLptUtDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.logEscLptUtDescriptionTitle")
    @Description("%dbmsConfigInfo.logEscLptUtDescription")
    public Boolean getLogEscLptUt()
    {
	return configObj.getLogEscLptUt();
    }

    /**
     * Another PARAMETER Boolean, separate from the four getters above it despite sharing the log
     * prefix.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.logReadnolockDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.logReadnolockDescriptionTitle")
    @Description("%dbmsConfigInfo.logReadnolockDescription")
    public Boolean getLogReadnolock()
    {
	return configObj.getLogReadnolock();
    }

    /**
     * A DERIVED String; it is the only DERIVED getter in the log group.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.logWriterDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.logWriterDescriptionTitle")
    @Description("%dbmsConfigInfo.logWriterDescription")
    public String getLogWriter()
    {
	return configObj.getLogWriter();
    }

    /**
     * Returned as one String; any list structure inside it is not parsed here.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.mechanismsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.mechanismsDescriptionTitle")
    @Description("%dbmsConfigInfo.mechanismsDescription")
    public String getMechanisms()
    {
	return configObj.getMechanisms();
    }

    /**
     * A PARAMETER Boolean read directly from configObj.getMoneyCompat.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.moneyCompatDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.moneyCompatDescriptionTitle")
    @Description("%dbmsConfigInfo.moneyCompatDescription")
    public Boolean getMoneyCompat()
    {
	return configObj.getMoneyCompat();
    }

    /**
     * Like getDatabaseList, this returns a list as one String, but it carries no Browsable(false)
     * annotation.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.mustlogDbListDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.mustlogDbListDescriptionTitle")
    @Description("%dbmsConfigInfo.mustlogDbListDescription")
    public String getMustlogDbList()
    {
	return configObj.getMustlogDbList();
    }

    /**
     * A boxed Boolean; null passes through.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.nameServiceDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.nameServiceDescriptionTitle")
    @Description("%dbmsConfigInfo.nameServiceDescription")
    public Boolean getNameService()
    {
	return configObj.getNameService();
    }

    /**
     * In the opf group, only getOpfActiveLimit and getOpfMemory are tagged DERIVED; the rest are
     * PARAMETER. Return types in the group mix String, Boolean and Integer.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.opfActiveLimitDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfActiveLimitDescriptionTitle")
    @Description("%dbmsConfigInfo.opfActiveLimitDescription")
    public String getOpfActiveLimit()
    {
	return configObj.getOpfActiveLimit();
    }

    /**
     * The factor is returned as a String, so any decimal parsing is up to the caller.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfGreedyFactorDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfGreedyFactorDescriptionTitle")
    @Description("%dbmsConfigInfo.opfGreedyFactorDescription")
    public String getOpfGreedyFactor()
    {
	return configObj.getOpfGreedyFactor();
    }

    /**
     * getOpfHashAggregate and getOpfHashJoin are separate Boolean getters with no link between
     * them in this class.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfHashAggregateDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfHashAggregateDescriptionTitle")
    @Description("%dbmsConfigInfo.opfHashAggregateDescription")
    public Boolean getOpfHashAggregate()
    {
	return configObj.getOpfHashAggregate();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfHashJoinDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfHashJoinDescriptionTitle")
    @Description("%dbmsConfigInfo.opfHashJoinDescription")
    public Boolean getOpfHashJoin()
    {
	return configObj.getOpfHashJoin();
    }

    /**
     * A String threshold; no bounds check is made before it is returned.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfInlistThreshDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfInlistThreshDescriptionTitle")
    @Description("%dbmsConfigInfo.opfInlistThreshDescription")
    public String getOpfInlistThresh()
    {
	return configObj.getOpfInlistThresh();
    }

    /**
     * The timeout is returned as text with no unit conversion.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfJoinopTimeoutDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfJoinopTimeoutDescriptionTitle")
    @Description("%dbmsConfigInfo.opfJoinopTimeoutDescription")
    public String getOpfJoinopTimeout()
    {
	return configObj.getOpfJoinopTimeout();
    }

    /**
     * A PARAMETER Boolean passed through from configObj.getOpfLikeFirstval.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfLikeFirstvalDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfLikeFirstvalDescriptionTitle")
    @Description("%dbmsConfigInfo.opfLikeFirstvalDescription")
    public Boolean getOpfLikeFirstval()
    {
	return configObj.getOpfLikeFirstval();
    }

    /**
     * A String, like getPsfMaxmemf further down; the two getters call different methods and share
     * nothing here.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfMaxmemfDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfMaxmemfDescriptionTitle")
    @Description("%dbmsConfigInfo.opfMaxmemfDescription")
    public String getOpfMaxmemf()
    {
	return configObj.getOpfMaxmemf();
    }

    /**
     * The only opf getter tagged PARAMETER that returns Integer; getOpfReuse, a few getters below,
     * is a separate Boolean.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfMaxreuseDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfMaxreuseDescriptionTitle")
    @Description("%dbmsConfigInfo.opfMaxreuseDescription")
    public Integer getOpfMaxreuse()
    {
	return configObj.getOpfMaxreuse();
    }

    /**
     * A DERIVED Integer, one of the Memory group listed at getImaMemory.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.opfMemoryDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfMemoryDescriptionTitle")
    @Description("%dbmsConfigInfo.opfMemoryDescription")
    public Integer getOpfMemory()
    {
	return configObj.getOpfMemory();
    }

    /**
     * getOpfNewEnum and the four getOpfOld getters after it are all PARAMETER Booleans, each
     * calling its own same-named method on configObj.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfNewEnumDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfNewEnumDescriptionTitle")
    @Description("%dbmsConfigInfo.opfNewEnumDescription")
    public Boolean getOpfNewEnum()
    {
	return configObj.getOpfNewEnum();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfOldCnfDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfOldCnfDescriptionTitle")
    @Description("%dbmsConfigInfo.opfOldCnfDescription")
    public Boolean getOpfOldCnf()
    {
	return configObj.getOpfOldCnf();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfOldIdxorderDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfOldIdxorderDescriptionTitle")
    @Description("%dbmsConfigInfo.opfOldIdxorderDescription")
    public Boolean getOpfOldIdxorder()
    {
	return configObj.getOpfOldIdxorder();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfOldJcardDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfOldJcardDescriptionTitle")
    @Description("%dbmsConfigInfo.opfOldJcardDescription")
    public Boolean getOpfOldJcard()
    {
	return configObj.getOpfOldJcard();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfOldSubselDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfOldSubselDescriptionTitle")
    @Description("%dbmsConfigInfo.opfOldSubselDescription")
    public Boolean getOpfOldSubsel()
    {
	return configObj.getOpfOldSubsel();
    }

    /**
     * getOpfPqDop, getOpfPqPartthreads and getOpfPqThreshold all return String.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfPqDopDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfPqDopDescriptionTitle")
    @Description("%dbmsConfigInfo.opfPqDopDescription")
    public String getOpfPqDop()
    {
	return configObj.getOpfPqDop();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfPqPartthreadsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfPqPartthreadsDescriptionTitle")
    @Description("%dbmsConfigInfo.opfPqPartthreadsDescription")
    public String getOpfPqPartthreads()
    {
	return configObj.getOpfPqPartthreads();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfPqThresholdDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfPqThresholdDescriptionTitle")
    @Description("%dbmsConfigInfo.opfPqThresholdDescription")
    public String getOpfPqThreshold()
    {
	return configObj.getOpfPqThreshold();
    }

    /**
     * A Boolean, delegated separately from the Integer getOpfMaxreuse above it.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfReuseDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfReuseDescriptionTitle")
    @Description("%dbmsConfigInfo.opfReuseDescription")
    public Boolean getOpfReuse()
    {
	return configObj.getOpfReuse();
    }

    /**
     * This pair does not share one type: getOpfStatsNostatsFactor returns String, while
     * getOpfStatsNostatsMax returns Boolean.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfStatsNostatsFactorDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfStatsNostatsFactorDescriptionTitle")
    @Description("%dbmsConfigInfo.opfStatsNostatsFactorDescription")
    public String getOpfStatsNostatsFactor()
    {
	return configObj.getOpfStatsNostatsFactor();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfStatsNostatsMaxDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfStatsNostatsMaxDescriptionTitle")
    @Description("%dbmsConfigInfo.opfStatsNostatsMaxDescription")
    public Boolean getOpfStatsNostatsMax()
    {
	return configObj.getOpfStatsNostatsMax();
    }

    /**
     * getOpfTimeoutAbort and getOpfTimeoutFactor both return String.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfTimeoutAbortDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfTimeoutAbortDescriptionTitle")
    @Description("%dbmsConfigInfo.opfTimeoutAbortDescription")
    public String getOpfTimeoutAbort()
    {
	return configObj.getOpfTimeoutAbort();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.opfTimeoutFactorDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.opfTimeoutFactorDescriptionTitle")
    @Description("%dbmsConfigInfo.opfTimeoutFactorDescription")
    public String getOpfTimeoutFactor()
    {
	return configObj.getOpfTimeoutFactor();
    }

    /**
     * getPindexBsize and getPindexNbuffers return String, although the blob sizes earlier in the
     * class are Integer.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.pindexBsizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.pindexBsizeDescriptionTitle")
    @Description("%dbmsConfigInfo.pindexBsizeDescription")
    public String getPindexBsize()
    {
	return configObj.getPindexBsize();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.pindexNbuffersDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.pindexNbuffersDescriptionTitle")
    @Description("%dbmsConfigInfo.pindexNbuffersDescription")
    public String getPindexNbuffers()
    {
	return configObj.getPindexNbuffers();
    }

    /**
     * In the psf group, getPsfMaxmemf returns String, getPsfMemory is a DERIVED Integer and
     * getPsfVchPrec is a Boolean.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.psfMaxmemfDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.psfMaxmemfDescriptionTitle")
    @Description("%dbmsConfigInfo.psfMaxmemfDescription")
    public String getPsfMaxmemf()
    {
	return configObj.getPsfMaxmemf();
    }

    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.psfMemoryDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.psfMemoryDescriptionTitle")
    @Description("%dbmsConfigInfo.psfMemoryDescription")
    public Integer getPsfMemory()
    {
	return configObj.getPsfMemory();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.psfVchPrecDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.psfVchPrecDescriptionTitle")
    @Description("%dbmsConfigInfo.psfVchPrecDescription")
    public Boolean getPsfVchPrec()
    {
	return configObj.getPsfVchPrec();
    }

    /**
     * getPsortBsize, getPsortNthreads and getPsortRows all return String and are tagged PARAMETER.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.psortBsizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.psortBsizeDescriptionTitle")
    @Description("%dbmsConfigInfo.psortBsizeDescription")
    public String getPsortBsize()
    {
	return configObj.getPsortBsize();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.psortNthreadsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.psortNthreadsDescriptionTitle")
    @Description("%dbmsConfigInfo.psortNthreadsDescription")
    public String getPsortNthreads()
    {
	return configObj.getPsortNthreads();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.psortRowsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.psortRowsDescriptionTitle")
    @Description("%dbmsConfigInfo.psortRowsDescription")
    public String getPsortRows()
    {
	return configObj.getPsortRows();
    }

    /**
     * In the qef group, getQefDshMemory, getQefMemory and getQefSorthashMemory are DERIVED
     * Integers. Most PARAMETER getters in the group are Integer; getQefMaxMemSleep is String and
     * getQefNoDependencyChk is Boolean.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.qefDshMemoryDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefDshMemoryDescriptionTitle")
    @Description("%dbmsConfigInfo.qefDshMemoryDescription")
    public Integer getQefDshMemory()
    {
	return configObj.getQefDshMemory();
    }

    /**
     * An Integer threshold passed through boxed, so it can be null.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.qefHashCmpThresholdDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefHashCmpThresholdDescriptionTitle")
    @Description("%dbmsConfigInfo.qefHashCmpThresholdDescription")
    public Integer getQefHashCmpThreshold()
    {
	return configObj.getQefHashCmpThreshold();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.qefHashMemDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefHashMemDescriptionTitle")
    @Description("%dbmsConfigInfo.qefHashMemDescription")
    public Integer getQefHashMem()
    {
	return configObj.getQefHashMem();
    }

    /**
     * getQefHashRbsize and getQefHashWbsize are separate Integer getters; this class neither
     * compares nor combines them.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.qefHashRbsizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefHashRbsizeDescriptionTitle")
    @Description("%dbmsConfigInfo.qefHashRbsizeDescription")
    public Integer getQefHashRbsize()
    {
	return configObj.getQefHashRbsize();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.qefHashWbsizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefHashWbsizeDescriptionTitle")
    @Description("%dbmsConfigInfo.qefHashWbsizeDescription")
    public Integer getQefHashWbsize()
    {
	return configObj.getQefHashWbsize();
    }

    /**
     * getQefHashjoinMax and getQefHashjoinMin are read independently, so nothing here ensures that
     * the minimum does not exceed the maximum.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.qefHashjoinMaxDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefHashjoinMaxDescriptionTitle")
    @Description("%dbmsConfigInfo.qefHashjoinMaxDescription")
    public Integer getQefHashjoinMax()
    {
	return configObj.getQefHashjoinMax();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.qefHashjoinMinDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefHashjoinMinDescriptionTitle")
    @Description("%dbmsConfigInfo.qefHashjoinMinDescription")
    public Integer getQefHashjoinMin()
    {
	return configObj.getQefHashjoinMin();
    }

    /**
     * The one String among the qef PARAMETER getters.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.qefMaxMemSleepDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefMaxMemSleepDescriptionTitle")
    @Description("%dbmsConfigInfo.qefMaxMemSleepDescription")
    public String getQefMaxMemSleep()
    {
	return configObj.getQefMaxMemSleep();
    }

    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.qefMemoryDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefMemoryDescriptionTitle")
    @Description("%dbmsConfigInfo.qefMemoryDescription")
    public Integer getQefMemory()
    {
	return configObj.getQefMemory();
    }

    /**
     * The one Boolean among the qef PARAMETER getters.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.qefNoDependencyChkDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefNoDependencyChkDescriptionTitle")
    @Description("%dbmsConfigInfo.qefNoDependencyChkDescription")
    public Boolean getQefNoDependencyChk()
    {
	return configObj.getQefNoDependencyChk();
    }

    /**
     * An Integer, separate from the DERIVED getQefSorthashMemory below.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.qefSortMemDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefSortMemDescriptionTitle")
    @Description("%dbmsConfigInfo.qefSortMemDescription")
    public Integer getQefSortMem()
    {
	return configObj.getQefSortMem();
    }

    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.qefSorthashMemoryDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qefSorthashMemoryDescriptionTitle")
    @Description("%dbmsConfigInfo.qefSorthashMemoryDescription")
    public Integer getQefSorthashMemory()
    {
	return configObj.getQefSorthashMemory();
    }

    /**
     * getQflattenAggregate and getQflattenSingleton are DERIVED Booleans, while getQueryFlattening
     * further down is a PARAMETER Boolean.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.qflattenAggregateDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qflattenAggregateDescriptionTitle")
    @Description("%dbmsConfigInfo.qflattenAggregateDescription")
    public Boolean getQflattenAggregate()
    {
	return configObj.getQflattenAggregate();
    }

    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.qflattenSingletonDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qflattenSingletonDescriptionTitle")
    @Description("%dbmsConfigInfo.qflattenSingletonDescription")
    public Boolean getQflattenSingleton()
    {
	return configObj.getQflattenSingleton();
    }

    /**
     * A String; the qsf group also contains the DERIVED Integer getQsfMemory.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.qsfGuidelineDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qsfGuidelineDescriptionTitle")
    @Description("%dbmsConfigInfo.qsfGuidelineDescription")
    public String getQsfGuideline()
    {
	return configObj.getQsfGuideline();
    }

    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.qsfMemoryDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.qsfMemoryDescriptionTitle")
    @Description("%dbmsConfigInfo.qsfMemoryDescription")
    public Integer getQsfMemory()
    {
	return configObj.getQsfMemory();
    }

    /**
     * The size is returned as a String, not an Integer, unlike getSizeIoBuf and getStackSize.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.quantumSizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.quantumSizeDescriptionTitle")
    @Description("%dbmsConfigInfo.quantumSizeDescription")
    public String getQuantumSize()
    {
	return configObj.getQuantumSize();
    }

    /**
     * A PARAMETER Boolean, read independently of the two DERIVED qflatten getters above it.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.queryFlatteningDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.queryFlatteningDescriptionTitle")
    @Description("%dbmsConfigInfo.queryFlatteningDescription")
    public Boolean getQueryFlattening()
    {
	return configObj.getQueryFlattening();
    }

    /**
     * In the rdf group, getRdfColDefaults, getRdfMaxTbls and getRdfTblSynonyms return String;
     * getRdfMemory is a DERIVED Integer.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.rdfColDefaultsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.rdfColDefaultsDescriptionTitle")
    @Description("%dbmsConfigInfo.rdfColDefaultsDescription")
    public String getRdfColDefaults()
    {
	return configObj.getRdfColDefaults();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.rdfMaxTblsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.rdfMaxTblsDescriptionTitle")
    @Description("%dbmsConfigInfo.rdfMaxTblsDescription")
    public String getRdfMaxTbls()
    {
	return configObj.getRdfMaxTbls();
    }

    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.rdfMemoryDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.rdfMemoryDescriptionTitle")
    @Description("%dbmsConfigInfo.rdfMemoryDescription")
    public Integer getRdfMemory()
    {
	return configObj.getRdfMemory();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.rdfTblSynonymsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.rdfTblSynonymsDescriptionTitle")
    @Description("%dbmsConfigInfo.rdfTblSynonymsDescription")
    public String getRdfTblSynonyms()
    {
	return configObj.getRdfTblSynonyms();
    }

    /**
     * Every rep getter returns String and is tagged PARAMETER, including getRepDtMaxlocks;
     * getSystemMaxlocks further down returns Integer, so same-sounding values differ in type.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.repDqLockmodeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.repDqLockmodeDescriptionTitle")
    @Description("%dbmsConfigInfo.repDqLockmodeDescription")
    public String getRepDqLockmode()
    {
	return configObj.getRepDqLockmode();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.repDtMaxlocksDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.repDtMaxlocksDescriptionTitle")
    @Description("%dbmsConfigInfo.repDtMaxlocksDescription")
    public String getRepDtMaxlocks()
    {
	return configObj.getRepDtMaxlocks();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.repIqLockmodeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.repIqLockmodeDescriptionTitle")
    @Description("%dbmsConfigInfo.repIqLockmodeDescription")
    public String getRepIqLockmode()
    {
	return configObj.getRepIqLockmode();
    }

    /**
     * A thread count returned as text, like getPsortNthreads.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.repQmanThreadsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.repQmanThreadsDescriptionTitle")
    @Description("%dbmsConfigInfo.repQmanThreadsDescription")
    public String getRepQmanThreads()
    {
	return configObj.getRepQmanThreads();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.repSaLockmodeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.repSaLockmodeDescriptionTitle")
    @Description("%dbmsConfigInfo.repSaLockmodeDescription")
    public String getRepSaLockmode()
    {
	return configObj.getRepSaLockmode();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.repTxqSizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.repTxqSizeDescriptionTitle")
    @Description("%dbmsConfigInfo.repTxqSizeDescription")
    public String getRepTxqSize()
    {
	return configObj.getRepTxqSize();
    }

    /**
     * A String, like getBlobEtabStructure; neither value is checked against allowed values here.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.resultStructureDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.resultStructureDescriptionTitle")
    @Description("%dbmsConfigInfo.resultStructureDescription")
    public String getResultStructure()
    {
	return configObj.getResultStructure();
    }

    /**
     * getRuleDelPrefetch and getRuleUpdPrefetch are Booleans, while getRuleDepth between them
     * returns String.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.ruleDelPrefetchDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.ruleDelPrefetchDescriptionTitle")
    @Description("%dbmsConfigInfo.ruleDelPrefetchDescription")
    public Boolean getRuleDelPrefetch()
    {
	return configObj.getRuleDelPrefetch();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.ruleDepthDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.ruleDepthDescriptionTitle")
    @Description("%dbmsConfigInfo.ruleDepthDescription")
    public String getRuleDepth()
    {
	return configObj.getRuleDepth();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.ruleUpdPrefetchDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.ruleUpdPrefetchDescriptionTitle")
    @Description("%dbmsConfigInfo.ruleUpdPrefetchDescription")
    public Boolean getRuleUpdPrefetch()
    {
	return configObj.getRuleUpdPrefetch();
    }

    /**
     * The sc924 pair differs in type: getSc924Error returns Integer and getSc924Stack returns
     * String.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.sc924ErrorDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.sc924ErrorDescriptionTitle")
    @Description("%dbmsConfigInfo.sc924ErrorDescription")
    public Integer getSc924Error()
    {
	return configObj.getSc924Error();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.sc924StackDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.sc924StackDescriptionTitle")
    @Description("%dbmsConfigInfo.sc924StackDescription")
    public String getSc924Stack()
    {
	return configObj.getSc924Stack();
    }

    /**
     * A String, like getPsortRows.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.scfRowsDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.scfRowsDescriptionTitle")
    @Description("%dbmsConfigInfo.scfRowsDescription")
    public String getScfRows()
    {
	return configObj.getScfRows();
    }

    /**
     * A String passed through unchanged.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.serverClassDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.serverClassDescriptionTitle")
    @Description("%dbmsConfigInfo.serverClassDescription")
    public String getServerClass()
    {
	return configObj.getServerClass();
    }

    /**
     * getSessionAccounting is a Boolean and getSessionCheckInterval below it is a String.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.sessionAccountingDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.sessionAccountingDescriptionTitle")
    @Description("%dbmsConfigInfo.sessionAccountingDescription")
    public Boolean getSessionAccounting()
    {
	return configObj.getSessionAccounting();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.sessionCheckIntervalDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.sessionCheckIntervalDescriptionTitle")
    @Description("%dbmsConfigInfo.sessionCheckIntervalDescription")
    public String getSessionCheckInterval()
    {
	return configObj.getSessionCheckInterval();
    }

    /**
     * One of the few Integer sizes outside the blob, dmf and qef groups; getStackSize and
     * getUlmChunkSize are the others.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.sizeIoBufDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.sizeIoBufDescriptionTitle")
    @Description("%dbmsConfigInfo.sizeIoBufDescription")
    public Integer getSizeIoBuf()
    {
	return configObj.getSizeIoBuf();
    }

    /**
     * getSoleCache and getSoleServer are DERIVED Booleans, read independently of each other.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.soleCacheDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.soleCacheDescriptionTitle")
    @Description("%dbmsConfigInfo.soleCacheDescription")
    public Boolean getSoleCache()
    {
	return configObj.getSoleCache();
    }

    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%dbmsConfigInfo.soleServerDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.soleServerDescriptionTitle")
    @Description("%dbmsConfigInfo.soleServerDescription")
    public Boolean getSoleServer()
    {
	return configObj.getSoleServer();
    }

    /**
     * An Integer, whereas getSc924Stack returns String.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.stackSizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.stackSizeDescriptionTitle")
    @Description("%dbmsConfigInfo.stackSizeDescription")
    public Integer getStackSize()
    {
	return configObj.getStackSize();
    }

    /**
     * A PARAMETER Boolean, read directly from configObj.getStrictOrderby.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.strictOrderbyDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.strictOrderbyDescriptionTitle")
    @Description("%dbmsConfigInfo.strictOrderbyDescription")
    public Boolean getStrictOrderby()
    {
	return configObj.getStrictOrderby();
    }

    /**
     * In the system group, getSystemIsolation, getSystemLockLevel, getSystemReadlock and
     * getSystemTimeout return String; getSystemMaxlocks returns Integer.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.systemIsolationDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.systemIsolationDescriptionTitle")
    @Description("%dbmsConfigInfo.systemIsolationDescription")
    public String getSystemIsolation()
    {
	return configObj.getSystemIsolation();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.systemLockLevelDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.systemLockLevelDescriptionTitle")
    @Description("%dbmsConfigInfo.systemLockLevelDescription")
    public String getSystemLockLevel()
    {
	return configObj.getSystemLockLevel();
    }

    /**
     * The Integer exception in the system group; a null result is not replaced with zero.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.systemMaxlocksDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.systemMaxlocksDescriptionTitle")
    @Description("%dbmsConfigInfo.systemMaxlocksDescription")
    public Integer getSystemMaxlocks()
    {
	return configObj.getSystemMaxlocks();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.systemReadlockDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.systemReadlockDescriptionTitle")
    @Description("%dbmsConfigInfo.systemReadlockDescription")
    public String getSystemReadlock()
    {
	return configObj.getSystemReadlock();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.systemTimeoutDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.systemTimeoutDescriptionTitle")
    @Description("%dbmsConfigInfo.systemTimeoutDescription")
    public String getSystemTimeout()
    {
	return configObj.getSystemTimeout();
    }

    /**
     * A PARAMETER Boolean passed through unchanged.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.tableAutoStructureDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.tableAutoStructureDescriptionTitle")
    @Description("%dbmsConfigInfo.tableAutoStructureDescription")
    public Boolean getTableAutoStructure()
    {
	return configObj.getTableAutoStructure();
    }

    /**
     * An Integer size with no range check in this class.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.ulmChunkSizeDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.ulmChunkSizeDescriptionTitle")
    @Description("%dbmsConfigInfo.ulmChunkSizeDescription")
    public Integer getUlmChunkSize()
    {
	return configObj.getUlmChunkSize();
    }

    /**
     * A Boolean, unlike the String returned by getCreateCompression; getPsfVchPrec is another,
     * separate Boolean.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dbmsConfigInfo.vchCompressionDisplayName")
    @DescriptionTitle("%dbmsConfigInfo.vchCompressionDescriptionTitle")
    @Description("%dbmsConfigInfo.vchCompressionDescription")
    public Boolean getVchCompression()
    {
	return configObj.getVchCompression();
    }
    /**
     * These three gwf getters break the key pattern used above: their keys start with
     * "%commonServerConfigInfo." rather than "%dbmsConfigInfo.", and the stems gwfTcbMemoryLimit,
     * gwfSessionMemoryLimit and gwfMemoryPool do not repeat the method names. Their keys therefore
     * have to be looked up by their own text.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%commonServerConfigInfo.gwfTcbMemoryLimitDisplayName")
    @DescriptionTitle("%commonServerConfigInfo.gwfTcbMemoryLimitDescriptionTitle")
    @Description("%commonServerConfigInfo.gwfTcbMemoryLimitDescription")
    public Integer getGwfTcbMemory()
    {
        // Delegates to the configObj getter of the same name, as the earlier getters do; only the
        // key strings follow a different scheme.
        return configObj.getGwfTcbMemory();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%commonServerConfigInfo.gwfSessionMemoryLimitDisplayName")
    @DescriptionTitle("%commonServerConfigInfo.gwfSessionMemoryLimitDescriptionTitle")
    @Description("%commonServerConfigInfo.gwfSessionMemoryLimitDescription")
    public Integer getGwfSessionMemory()
    {
        // An Integer tagged PARAMETER, passed through boxed and possibly null.
        return configObj.getGwfSessionMemory();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%commonServerConfigInfo.gwfMemoryPoolDisplayName")
    @DescriptionTitle("%commonServerConfigInfo.gwfMemoryPoolDescriptionTitle")
    @Description("%commonServerConfigInfo.gwfMemoryPoolDescription")
    public Integer getGwfMemory()
    {
        // Like the two gwf getters above it, this is a PARAMETER Integer, unlike the DERIVED
        // Integers in the Memory group listed at getImaMemory.
        return configObj.getGwfMemory();
    }

}
