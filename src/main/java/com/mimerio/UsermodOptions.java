package com.mimerio;

import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Options to be used with the usermod command and related methods.
 */
public final class UsermodOptions implements Serializable
	{
	/**
	 * Fixed serialization ID. Changing it makes earlier serialized UsermodOptions fail to
	 * deserialize, so new fields should keep defaults that older data can accept.
	 */
	private static final long serialVersionUID = 7711228253364216450L;
	/**
	 * Identifies the class of server for this operation.
	 */
	@Scriptable
	public ServerClass serverClass = null;
	@Scriptable
	public String effUser = null;
	/**
	 * One or more tables to be modified.
	 */
	@Scriptable
	public String[] tables = null;
	/**
	 * Allow non-owner access to the table data while modifications are being performed.
	 */
	@Scriptable
	public boolean online = false;
	/**
	 * Specify that the usermod utility should not ask for confirmation before proceeding.
	 */
	@Scriptable
	public boolean noint = false;
	@Scriptable
	public boolean repmod = false;
	@Scriptable
	public boolean repmodWait = false;
	}
