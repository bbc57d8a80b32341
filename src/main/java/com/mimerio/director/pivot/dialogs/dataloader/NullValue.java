/*
 * Lists the null value choices: each constant pairs a localized label, looked up once when the
 * enum is loaded and returned by toString, with the argument text; OTHER has a null argument.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.util.Intl;

public enum NullValue {
	EMPTY_STRING("dataLoaderWizard.nullValue.emptyString", ""),
	NULL_STRING("dataLoaderWizard.nullValue.nullString", "NULL"),
	/**
	 * OTHER supplies no argument, so getNullValueArg returns null for it.
	 */
	OTHER("dataLoaderWizard.other", null);
	
	private String nullValueDisplay;
	private String nullValueArg;
	
	NullValue(String nullValueDisplayKey, String nullValueArg) {
		nullValueDisplay = Intl.getString(nullValueDisplayKey);
		this.nullValueArg = nullValueArg;
	}

	public String getNullValueArg() {
		return nullValueArg;
	}

	@Override
	public String toString() {
		return nullValueDisplay;
	}
}
