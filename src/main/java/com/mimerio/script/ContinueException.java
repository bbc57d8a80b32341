/*
 * A single shared RuntimeException with no message, cause or stack trace, created once at class
 * load and returned by getInstance.
 */
package com.mimerio.script;

public class ContinueException extends RuntimeException {

	private static ContinueException CONTINUE_EXCEPTION;
	
	private ContinueException() {
		super(null, null, false, false);
	}
	
	public static ContinueException getInstance() { return CONTINUE_EXCEPTION; }
	
	static {
		CONTINUE_EXCEPTION = new ContinueException();
	}
	
}
