package com.mimerio.object.vwinfo;

import com.mimerio.util.Intl;

/**
 * Unchecked, so the parse helpers can throw it without declaring it. The message is passed through
 * Intl.getKeyString before it is stored.
 */
public class VwInfoParseException extends RuntimeException {
	/**
	 * -1 marks an error raised before any line was read.
	 */
	private int lineNumber = -1;
	private String displayMessage;
	
	// Used for exceptions raised before parsing starts, so there's
	// no line number.
	public VwInfoParseException(String message) {
		super(Intl.getKeyString(message));
		// Starts as the localized message. setDisplayMessage can replace it without changing
		// getMessage.
		displayMessage = getLocalizedMessage();
	}

	// Used for exceptions detected while actually parsing the data.
	// The line number is used to report errors.
	public VwInfoParseException(String message, int lineNumber) {
		super(Intl.getKeyString(message));
		this.lineNumber = lineNumber;
		displayMessage = getLocalizedMessage();
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public String getDisplayMessage() {
		return displayMessage;
	}

	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}
}
