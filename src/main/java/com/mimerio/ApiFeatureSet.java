package com.mimerio;

/**
 * The <code>ApiFeatureSet</code> enumeration lists the known features exposed
 * by the various versions of the API.
 * This enumeration allows utility classes to check if particular API
 * capabilities are available, the caller can avoid having to perform its own
 * API version and level testing.
 * <p>
 * Each entry records the API version (and optionally the level) in which the
 * feature was added, for example <code>VWLOAD_PARTIAL_AUTH</code>.
 * {@link #isSupported} then determines if the feature is available based on
 * a given API version and level.
 */
public enum ApiFeatureSet
{
 // Name                    major  minor rev   level
 BASE                     (  0,  4,    20       ),
 
 IP_TYPES                 (  0,  5,    0,  8    ),

 VWLOAD_PARTIAL_AUTH      (  0,  5,    10       ),
 
 NEW_VWINFO_FLAGS         (  0,  6,    0        ),
 
 REMOTE_FILE_BROWSING     (  0,  6,    0        ),
 
 ALL_READ_VW_CONF         (  0,  6,    1        ),

 DBMS_TRACE               (  0,  6,    10       ),

 REMOTE_FILE_UPLOAD       (  0,  6,    25       ),
 
 MONITORING               (  0,  7,    0        ),

 CANCEL_INFLIGHT_QUERY    (  0,  7,    10       ),

 UUID_DATA_TYPE           (  0,  -1,   30,   10 ),

 SPATIAL_3D_TYPES         (  0,  -1,   30,   9  );

 
 private int major;
 private int minor;
 private int rev;
 private int level;

 /**
  * Returns the major version number where the feature was added.
  * @return the major version number
  */
 public int getMajorVersion()
 {
     return major;
 }

 /**
  * Returns the minor version number where the feature was added.
  * @return the minor version number
  */
 public int getMinorVersion()
 {
     return minor;
 }

 /**
  * Returns the revision number where the feature was added.
  * @return the revision number
  */
 public int getRevision()
 {
     return rev;
 }

 /**
  * Returns the level where the feature was added.
  * @return the level
  */
 public int getLevel()
 {
     return level;
 }

 /**
  * Constructs a feature entry from the major, minor and revision version
  * numbers where the feature was added, for any level.
  *
  * @param _major  the major number
  * @param _minor  the minor number
  * @param _rev    the revision number
  */
 ApiFeatureSet(int _major, int _minor, int _rev)
 {
     // -1 marks an entry with no level requirement, so isSupported decides on the version alone.
     this(_major, _minor, _rev, -1);
 }

 /**
  * Constructs a feature entry from the major, minor and revision version
  * numbers where the feature was added and in addition the level where the
  * feature was added.
  *
  * @param _major  the major number
  * @param _minor  the minor number
  * @param _rev    the revision number
  * @param _level  the level where added or -1 for any level
  */
 ApiFeatureSet(int _major, int _minor, int _rev, int _level)
 {
     major = _major;
     minor = _minor;
     rev = _rev;
     level = _level;
 }

 /**
  * Method to determine if a feature is supported by an API version and associated
  * level.
  *
  * @param apiVersion  the version to check
  * @param apiLevel    the level of the API
  * @return            true if the feature is supported
  */
 public boolean isSupported(IIapi.VersionInfo apiVersion, int apiLevel)
 {
     // A non-negative compareVersion result is taken to mean the API is at or past the version
     // where the feature was added; anything lower is unsupported.
     if (apiVersion.compareVersion(major, minor, rev) >= 0)
     {
         if (level != -1)
         {
             // An unknown caller level (-1), or one below the feature's level, falls back on the
             // feature's own level, where 8 or less still counts as supported. For example,
             // IP_TYPES (level 8) checked at level 5 is supported, but UUID_DATA_TYPE (level 10)
             // is not.
             if (apiLevel == -1 || apiLevel < level)
             {
                 return (level <= 8);
             }
         }
         return true;
     }
     return false;
 }
}
