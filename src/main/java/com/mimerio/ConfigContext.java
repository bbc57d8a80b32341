package com.mimerio;

import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.Map;

/**
 * This class encapsulates a PMI configuration context handle.  Keys passed
 * to its methods are prefixed with the first two PMI default components.
 * The handle is released by {@link #close()}.
 */
public class ConfigContext implements AutoCloseable
{
 private String PM_DEFAULT_0 = null;
 private String PM_DEFAULT_1 = null;

 private IIapi inst = null;
 private ContextHandle handle = null;

 public ConfigContext(IIapi inst)
 {
     this.inst = inst;
     this.handle = inst.PMinit();
     inst.PMload(handle, (String) null);
     // Defaults are read once, after the load, and prefix every key this context reads, scans or
     // writes.
     if (PM_DEFAULT_0 == null)
         PM_DEFAULT_0 = inst.PMgetDefault(handle, 0);
     if (PM_DEFAULT_1 == null)
         PM_DEFAULT_1 = inst.PMgetDefault(handle, 1);
 }

 /**
  * get value associated with a key
  * 
  * @param key
  *            key (eg.,!.db), which is prefixed with the PMI defaults
  * @return value associated with the key
  */
 public String getValue(String key)
 {
     // With defaults d0 and d1, key "x" becomes "d0.d1.x".
     String prefixedKey = String.format("%1$s.%2$s.%3$s",
             PM_DEFAULT_0,
             PM_DEFAULT_1,
             key);
     return inst.PMget(this.handle, prefixedKey);
 }

 /**
  * scans for all keys that match the provided pattern and returns a map
  * with pairs of (key, value) where key includes the PMI default prefix
  * 
  * @param pattern
  *            pattern to match keys (that includes !.db; '%')
  * @return a map of (key, value) pairs for all matching pairs
  */
 public Map<String, String> scan(String pattern)
 {
     // Generate the new pmexp bit to use as a query
     String pmexp = String.format("%1$s.%2$s.%3$s",
             PM_DEFAULT_0,
             PM_DEFAULT_1,
             pattern);

     // Does it contain a wildcard
     String query = ((pmexp.indexOf("%") >= 0))
             ? inst.PMexpToRegExp(handle, pmexp)
             : pmexp;

     // Only a prefixed pattern containing '%' is converted to a regular expression; any other is
     // passed to PMscan unchanged.
     return inst.PMscan(this.handle, query);
 }
 
 /**
  * Convenience method to allow retrieval of an boolean configuration 
  * value.
  * 
  * @param key           the configuration key, prefixed with the PMI
  *                      defaults.
  * @param defaultValue  the default value to return if the retrieved key is 
  *                      null
  * @return              the boolean value or default value
  */
 public boolean getBooleanValue(String key,
                                boolean defaultValue)
 {
     String value = getValue(key);
     // Only an absent key (null) yields the default; a value that fails to parse throws instead.
     if (value != null)
     {
         try {
             return CharUtil.getBooleanValue(value);
         }
         catch (IllegalArgumentException iae)
         {
             // The parse failure is replaced, not chained, by a message naming both key and value.
             throw new IllegalArgumentException(Intl.formatString("#config.illegalConfigValue", key, value));
         }
     }
     
     return defaultValue;
 }
 
 /**
  * set a key and its value in the PMI database and write it out
  * 
  * @param key
  *            key (eg.,!.db)
  * @param value
  *            value to be put for the key
  */
 public void writeValue(String key, String value)
 {      
     String realKey = String.format("%1$s.%2$s.%3$s",
             PM_DEFAULT_0,
             PM_DEFAULT_1,
             key);
     inst.CRsetPMval(handle, realKey, value);
     // The configuration is written after every single set, so setting several keys costs several
     // writes.
     inst.PMwrite(handle, (String) null);
 }

 /**
  * Close the configuration context, freeing its PMI handle.
  */
 @Override
 public void close()
 {
     if (inst != null && handle != null)
     {
         inst.PMfree(handle);
         // Clearing both fields makes a second close do nothing; other methods must not be called
         // afterwards.
         handle = null;
         inst = null;
     }
 }
}
