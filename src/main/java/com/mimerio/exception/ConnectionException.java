package com.mimerio.exception;

/**
 * Thrown when an installation on a host cannot be found or reached.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 4731098263409736425L;

	/**
	 * @param message	The message, which already names the host.
	 * @param host		The host the connection was for.
	 */
	public ConnectionException(String message, String host) {
		super(message);
	}
}
