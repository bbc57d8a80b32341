package com.mimerio.object;

import com.mimerio.ConfigContext;
import com.mimerio.util.Logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds configuration data.
 */
public abstract class ConfigObject {
    protected InstanceObject            instObj;
    protected String                    query;
    protected int                       levels;
    protected Map<String, String>       configEntries = null;

    /**
     * Create a ConfigObject for the supplied query and process
     * the returned tuples.
     * The resource names are truncated to the specified number of levels.
     *
     * @param   instObj       The container instance.
     * @param   query         Query for the get scan call.
     * @param   levels        The number of levels the names are truncated to.
     */
    protected ConfigObject(InstanceObject instObj, String query, int levels) {
        super();
        this.instObj = instObj;
        this.query= query;
        // Names are split with a limit of levels + 3, so the last piece keeps everything after the
        // first levels + 2 dots. With the default of 2, "a.b.c.d.e.f" is stored as "e.f".
        this.levels = levels + 3; /* Always bump levels by three */
        getData(false);
    }

    /**
     * Create a ConfigObject for the supplied query and process
     * the returned tuples.
     * The resource names are truncated to two levels.
     *
     * @param   instObj       The container instance.
     * @param   query         Query for the get scan call.
     */
    protected ConfigObject(InstanceObject instObj, String query) {
        this(instObj, query, 2);
    }

    protected void getData(boolean refresh) {
        // This reads as (configEntries == null) XOR refresh. It loads when nothing is loaded and
        // refresh is false, and reloads when data exists and refresh is true. A refresh on an
        // unloaded object does nothing.
        if (configEntries == null ^ refresh) {
            try (ConfigContext pmCtx = instObj.getPMContext()) {
                Map<String,String> entries = pmCtx.scan(query);
                Logging.Info("Number of config entries = %1$d", entries.size());
                configEntries = new HashMap<String, String>(entries.size());
                for (Map.Entry<String, String> entry : entries.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    String[] parts = key.split("\\.", this.levels);
                    Logging.Debug("getData: putting key=%1$s, value=%2$s", 
                                  parts[parts.length-1], value);
                    // Names that truncate to the same key overwrite each other, and HashMap
                    // iteration order decides which value is kept.
                    this.configEntries.put(parts[parts.length-1], value);
                }
            }
        }
    }

    /**
     * Returns null for a missing or empty value. Any other non-numeric text, including surrounding
     * spaces, throws NumberFormatException.
     */
    protected Integer getIntValue(String key) {
        Integer value = null;
        String cfgValue = configEntries.get(key);
        if (cfgValue != null && !cfgValue.isEmpty()) {
            value = Integer.parseInt(cfgValue);
        }
        return value;
    }

    protected String getConfigValue(String resourcePrefix, String key) {
        return this.configEntries.get(String.format("%1$s%2$s", resourcePrefix, key));
    }

    protected Integer getIntValue(String resourcePrefix, String key) {
        return getIntValue(String.format("%1$s%2$s", resourcePrefix, key));
    }

    /**
     * Returns null when the value is missing or empty. Otherwise it is true only for ON, in any
     * case and after trimming, and false for everything else.
     */
    protected Boolean getBooleanValue(String key) {
        Boolean value = null;
        String cfgValue = this.configEntries.get(key);
        if (cfgValue != null && !cfgValue.isEmpty()) {
            value = cfgValue.trim().equalsIgnoreCase("ON");
        }
        return value;
    }

    protected Boolean getBooleanValue(String resourcePrefix, String key) {
        return  getBooleanValue(String.format("%1$s%2$s", resourcePrefix, key));
    }
}
