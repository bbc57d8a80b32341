package com.mimerio;

/**
 * Represents a configuration (PM) context within the server.
 */
public final class ContextHandle extends HandleBase {

	/**
	 * Construct a new instance.
	 */
	public ContextHandle() {
		super();
	}

	/**
	 * Construct a new instance.
	 * 
	 * @param handleValue
	 *            The 64 bit raw handle value.
	 */
	ContextHandle(long handleValue) {
		super(handleValue);
	}
}
