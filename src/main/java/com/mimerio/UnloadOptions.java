package com.mimerio;

import java.io.Serializable;

/**
 * Class of options for unloading a database. It defines no options yet.
 * 
 */
public final class UnloadOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = -1859938663965535453L;

	/**
	 * Construct a new instance.
	 */
	public UnloadOptions() {
	}

}
