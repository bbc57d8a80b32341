package com.mimerio.director.pivot.dialogs.monitoring.utility;

import com.mimerio.util.Intl;

/**
 * A row of a name/value table; the name is given as a resource key and shown as its text.
 */
public class NameValueBean {
	private final String name;
	private final String value;

	public NameValueBean(String nameKey, String value) {
		this.name = Intl.getString(nameKey);
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
