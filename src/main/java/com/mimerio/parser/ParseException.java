/*
 * Unchecked exception for parse errors whose message is a key looked up through Intl, optionally
 * formatted with arguments and tied to the token where parsing failed.
 */
package com.mimerio.parser;

import com.mimerio.util.Intl;

public class ParseException extends RuntimeException {
	
	/**
	 * Stays null unless one of the token-taking constructors was used.
	 */
	private Token token = null;

	public ParseException (String message) {
		super(Intl.getKeyString(message));
	}
	
	public ParseException (String message, Object ... args) {
		super(String.format(Intl.getKeyString(message), args));
	}
	
	public ParseException (Token token, String message, Object ... args) { 
		this(String.format(Intl.getKeyString(message), args), token);
	}
	
	/**
	 * A null token selects the beforeEnd template; otherwise the token's value, line and offset
	 * are added, plus the input file path when the token's location has one.
	 */
	public ParseException (String message, Token token) { 
		super(
			token==null
			? Intl.formatString("script#parseException.beforeEnd", Intl.getKeyString(message))
			: token.location.inputFile == null
			  ? Intl.formatString("script#parseException.nearLine", Intl.getKeyString(message), 
					  token.value, token.lineNumber, token.offset)
			  : Intl.formatString("script#parseException.nearLineFile", Intl.getKeyString(message), 
					  token.value, token.lineNumber, token.location.inputFile.getPath(), 
					  token.offset));
		this.token = token;
	}
	
	public Token getToken() {
		return token;
	}
}
