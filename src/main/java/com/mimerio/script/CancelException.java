/*
 * A single shared RuntimeException with no message, cause or stack trace, created once at class
 * load and returned by getInstance.
 */
package com.mimerio.script;

public class CancelException extends RuntimeException {

	private static CancelException CANCEL_EXCEPTION; 
	
	private CancelException() {
		super(null, null, false, false);
	}
	
	public static CancelException getInstance() { return CANCEL_EXCEPTION; }
	
	static {
		CANCEL_EXCEPTION = new CancelException();
	}
	
}
