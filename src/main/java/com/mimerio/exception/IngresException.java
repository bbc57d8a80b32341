/*
 * Unchecked base exception whose three constructors hand message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.mimerio.exception;

/**
 * Base of the project's own unchecked exceptions.
 */
public class IngresException extends RuntimeException {

	private static final long serialVersionUID = -3202402452375931527L;

	public IngresException() {
		super();
	}

	public IngresException(String message) {
		super(message);
	}

	public IngresException(String message, Throwable cause) {
		super(message, cause);
	}
}
