package com.mimerio;

import com.mimerio.annotations.DefaultValue;
import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Class of options for destroying a database.
 * 
 */
public final class DestroyOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = -7416451439386178406L;

	/**
	 * Server class to use to connect to the server.
	 */
	@Scriptable
	public ServerClass serverClass = null;

	/**
	 * If <i>true</i> (the default), then do not destroy the database if there are users connected.
	 * If <i>false</i>, destroy the database even if there are users connected.
	 */
	@Scriptable
	@DefaultValue("true")
	public boolean abortIfInUse = true;

	/**
	 * Identifies the effective user that should destroy the database.
	 */
	@Scriptable
	public String effUser = null;

	/**
	 * The password of the database.
	 */
	@Scriptable
	public String password = null;

	/**
	 * Construct a new instance.
	 */
	public DestroyOptions() {
	}

}
