package com.mimerio;

import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Options to be used with Ingres instance stop and related methods.
 */
public final class StopOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = 5763207777877635022L;

	/**
	 * Identifies the type of server being stopped, or null for the whole instance.
	 */
	@Scriptable
	public IngresServer server = null;

	/**
	 * The connect id of the single server process to stop, or null.
	 */
	@Scriptable
	public String connectId = null;

	/**
	 * Stop even if there are sessions connected.
	 */
	@Scriptable
	public boolean force = false;

	/**
	 * Kill the server processes.
	 */
	@Scriptable
	public boolean kill = false;

	/**
	 * Stop immediately, without waiting for sessions to end.
	 */
	@Scriptable
	public boolean immediate = false;

	/**
	 * Construct a new instance.
	 */
	public StopOptions() {
	}

}
