package com.mimerio;

/**
 * Represents an internal file handle within the server.
 */
public final class FileHandle extends HandleBase {

	/**
	 * Construct a new instance.
	 */
	public FileHandle() {
		super();
	}

	/**
	 * Construct a new instance.
	 * 
	 * @param handleValue
	 *            The 64 bit raw handle value.
	 */
	FileHandle(long handleValue) {
		// Package-private, so only classes in com.mimerio can wrap a raw handle value.
		super(handleValue);
	}
}
