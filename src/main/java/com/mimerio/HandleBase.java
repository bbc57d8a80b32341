package com.mimerio;

import java.io.Serializable;

/**
 * Base class for all handle classes.
 * <p>
 * Handle classes are used to represent various server-side managed items, and
 * are not real java objects at all, but just a disguised <code>long </code>.
 * 
 */
public abstract class HandleBase implements Serializable {
	/**
	 * Fixed so serialized handles stay readable; changing it affects every subclass's serialized
	 * form.
	 */
	private static final long serialVersionUID = 7490585162678971197L;

	private long handleValue;

	/**
	 * Construct a new instance.
	 */
	protected HandleBase() {
	}

	/**
	 * Construct a new instance.
	 * 
	 * @param handleValue
	 *            The internal (server side) handle value for this instance.
	 */
	HandleBase(long handleValue) {
		this.handleValue = handleValue;
	}

	/**
	 * Test for equality between two HandleBase instances.
	 * 
	 * @return <i>True</i> if <i>obj</i> is non-null, the same class as this
	 *         instance, and has the same handle value.
	 */
	@Override
	public boolean equals(Object obj) {
		// Uses getClass, so two handle subclasses with the same raw value never compare equal.
		return ((obj != null) && (this.getClass() == obj.getClass()) && (this.handleValue == ((HandleBase) obj).handleValue));
	}

	/**
	 * Get the hash code value.
	 * 
	 * @return The hash code for this instance, which is the lower 32 bits of
	 *         the actual (64 bit) handle value.
	 */
	@Override
	public int hashCode() {
		// Keeps only the low 32 bits. 0x100000005 and 0x5 both hash to 5, and equals still tells
		// them apart.
		return (int) this.handleValue;
	}

	/**
	 * Display a string representation of this instance. Note: Handles are not
	 * meant to be displayed!
	 */
	@Override
	public String toString() {
		// Formats the value as hex, so 255 becomes "0xff" and -1 becomes "0xffffffffffffffff".
		return String.format("0x%1$x", this.handleValue);
	}

	/**
	 * Update the existing handle value with that from another HandleBase.
	 * 
	 * @param newHandle
	 *            The new handle to update this one with.
	 */
	public void update(HandleBase newHandle) {
		// Copies only the raw value into this object; a null argument throws NullPointerException.
		this.handleValue = newHandle.handleValue;
	}
}
