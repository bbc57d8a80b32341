package com.mimerio.exception;

import com.mimerio.util.Intl;

/**
 * This exception is thrown when there is an error in formating an Ingres Data Value or getting its string
 * representation.
 */
public class DataTypeFormatException extends IllegalArgumentException {

    /**
     * Creates a new DataTypeFormatException without providing details.
     */
    public DataTypeFormatException() {
        // The simple class name becomes the message, so getMessage() is never null for this
        // constructor.
        super(DataTypeFormatException.class.getSimpleName());
    }

    /**
     * Creates a new DataTypeFormatException with its details.
     * 
     * @param msg
     *            the details.
     */
    public DataTypeFormatException(String msg) {
        // The class name is put in front of the details; for msg "bad date" the message becomes
        // "DataTypeFormatException: bad date".
        super(String.format("%1$s: %2$s", DataTypeFormatException.class.getSimpleName(), msg));
    }

    /**
     * Creates a new DataTypeFormatException with the specified format and optional arguments. The format and arguments
     * are formatted using {@link Intl#formatString(String, Object...)}.
     * 
     * @param messageKey
     *            the message key.
     * @param args
     *            the optional arguments.
     */
    public DataTypeFormatException(String messageKey, Object... args) {
        // A call with only a string goes to the String constructor, not this one, so the key is
        // then used unformatted. Formatting happens first, and the class-name prefix is added once
        // by the delegated constructor.
        this(Intl.formatString(messageKey, args));
    }

    /**
     * Creates a new DataTypeFormatException with its details and its causative exception.
     * 
     * @param msg
     *            the details.
     * @param throwable
     *            the causative exception.
     */
    public DataTypeFormatException(String msg, Throwable throwable) {
        super(String.format("%1$s: %2$s", DataTypeFormatException.class.getSimpleName(), msg), throwable);
    }

    /**
     * Creates a new DataTypeFormatException with a causative exception.
     * 
     * @param throwable
     *            the causative exception.
     */
    public DataTypeFormatException(Throwable throwable) {
        // The message comes from the cause's toString(), without the class-name prefix used by the
        // other constructors.
        super(throwable);
    }

    /**
     * This is the serial version UID.
     */
    private static final long serialVersionUID = -9066259695670937497L;
}
