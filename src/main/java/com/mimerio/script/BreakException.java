package com.mimerio.script;

// not an error, used to cause "linear" flow leave a group of statements (e.g. FOR loop) 
public class BreakException extends RuntimeException {
	private static BreakException BREAK_EXCEPTION; 
	
	private BreakException() {
		// No stack trace or suppression, so the single shared instance can be thrown repeatedly.
		super(null, null, false, false);
	}
	
	public static BreakException getInstance() { return BREAK_EXCEPTION; }
	
	static {
		BREAK_EXCEPTION = new BreakException();
	}
}
