package com.mimerio;

import com.mimerio.annotations.DefaultValue;
import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Class of options for retrieving database information.
 * 
 */
public final class InfoOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = 91473139349316967L;

	/**
	 * Server class to use to connect to the server.
	 */
	@Scriptable
	public ServerClass serverClass = null;

	/**
	 * Identifies the effective user.
	 */
	@Scriptable
	public String effUser = null;

	/**
	 * Identifies the checkpoint number to return information about. The
	 * default is -1.
	 */
	@Scriptable
	@DefaultValue("-1")
	public int checkpointNumber = -1;

	/**
	 * Construct a new instance.
	 */
	public InfoOptions() {
	}

}
