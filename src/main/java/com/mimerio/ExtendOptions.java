package com.mimerio;

import com.mimerio.annotations.DefaultValue;
import com.mimerio.annotations.Scriptable;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Class of options for extending databases to a location (extenddb).
 * 
 */
public final class ExtendOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = -2594272430640043378L;

	/**
	 * The usages of a location.
	 */
	public static enum Usage {
		CHECKPOINT, AUXILIARY_WORK, DATA, DUMP, JOURNAL, WORK
	}

	/**
	 * Identifies the effective user.
	 */
	@Scriptable
	public String effUser = null;

	/**
	 * The name of the location.
	 */
	@Scriptable
	public String location = null;

	/**
	 * The area (directory) of a new location.
	 */
	@Scriptable
	public String areaDirectory = null;

	/**
	 * The raw percentage of a new location; -1 if not given.
	 */
	@Scriptable
	@DefaultValue("-1")
	public int rawPct = -1;

	/**
	 * Alter the usages of an existing location.
	 */
	@Scriptable
	public boolean alter = false;

	/**
	 * The usages of the location, or null for none.
	 */
	public EnumSet<Usage> locationUsages = null;

	/**
	 * The databases to extend.
	 */
	@Scriptable
	public String[] dbnames = null;

	/**
	 * Extend no database: only create or alter the location.
	 */
	@Scriptable
	public boolean noDB = false;

	/**
	 * Construct a new instance.
	 */
	public ExtendOptions() {
	}

}
