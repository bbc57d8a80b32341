package com.mimerio;

import java.io.Serializable;

/**
 * Class of options for copying a database. It defines no options yet.
 * 
 */
public final class CopyOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = -7135254475783160869L;

	/**
	 * Construct a new instance.
	 */
	public CopyOptions() {
	}

}
