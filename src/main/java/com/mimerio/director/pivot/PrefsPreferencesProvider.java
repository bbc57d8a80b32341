/*
 * Prefs.Provider implementation backed by java.util.prefs. init must run first, because every
 * accessor uses the node it creates. Values sit in a per-baseName child of the user node for
 * Pivot's DesktopApplicationContext package. One configuration key is filtered out in both get and
 * set. Writes reach the backing store through the Preferences API, with explicit flush and clear
 * catching BackingStoreException.
 */
package com.mimerio.director.pivot;

import com.mimerio.director.Prefs;
import com.mimerio.util.Logging;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.pivot.wtk.DesktopApplicationContext;

public class PrefsPreferencesProvider implements Prefs.Provider {

	
	private Preferences preferences = null;
	private String baseName = null;

	public PrefsPreferencesProvider() {
		// default constructor
	}

	@Override
	public void init(String baseName) {
		Logging.Info("PrefsPreferencesProvider: loading preferences for %1$s...", baseName);        
		this.baseName = baseName;
		// Different baseName values get separate child nodes under the same package node.
		preferences = Preferences.userNodeForPackage(DesktopApplicationContext.class).node(baseName);
	}

	@Override
	public int getMaxValueLength() {
		// 8192 equals Preferences.MAX_VALUE_LENGTH, the longest string value put accepts.
		return 8192;
	}

	@Override
	public Boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	@Override
	public void setBoolean(String key, boolean value) {
		preferences.putBoolean(key, value);
	}

	@Override
	public Integer getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	@Override
	public void setInt(String key, int value) {
		preferences.putInt(key, value);
	}

	@Override
	public Long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	@Override
	public void setLong(String key, long value) {
		preferences.putLong(key, value);
	}

	@Override
	public String get(String key, String defValue) {
    	// prevent loading of InitialConnectionString
    	if (key.equals("Configuration/InitialConnectionString")) {
    		return defValue;
    	}
		return preferences.get(key, defValue);
	}

	@Override
	public void set(String key, String value) {
    	// prevent saving of InitialConnectionString
    	if (!key.equals("Configuration/InitialConnectionString")) {
    		preferences.put(key, value);
    	}
	}

	@Override
	public void remove(String key) {
		preferences.remove(key);
	}

	@Override
	public void flush() {
		try {
			// Backing store failures are logged rather than passed to the caller.
			preferences.flush();
		} catch (BackingStoreException bse) {
	        Logging.Except("Preferences flush", bse);
		}
	}

	@Override
	public void clear() {
		try {
			preferences.clear();
		} catch (BackingStoreException bse) {
	        Logging.Except("Preferences clear", bse);
		}
	}

	@Override
	public boolean flushImmediately() {
		// Returns false; none of the set methods here flush after writing.
		return false;
	}

}
