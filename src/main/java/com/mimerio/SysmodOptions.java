package com.mimerio;

import com.mimerio.annotations.DefaultValue;
import com.mimerio.annotations.Scriptable;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Options to be used with the sysmod command and related methods.
 */
public final class SysmodOptions implements Serializable
	{
	/**
	 * Fixed serialization ID. Changing it makes earlier serialized SysmodOptions fail to
	 * deserialize. Every field type, including the EnumSet, must stay serializable.
	 */
	private static final long serialVersionUID = -5905295011217448434L;
	/**
	 * Identifies the class of server for this operation.
	 */
	@Scriptable
	public ServerClass serverClass = null;
	/**
	 * One or more tables to be modified.
	 */
	@Scriptable
	public String[] tables = null;
	/**
	 * One or more catalog products to be modified.
	 */
	public EnumSet<CatalogProduct> catalogProducts = null;
	/**
	 * The new page size for tables (-1 if not given).
	 */
	@Scriptable
	@DefaultValue("-1")
	public int newPageSize = -1;
	/**
	 * Wait until the table is available for modification.
	 */
	@Scriptable
	public boolean wait = false;
	}
