package com.mimerio.exception;

/**
 * This is the base exception used by the property grid.
 */

public abstract class BasePropertyGridException extends IngresException {
    // Serial version UID:
    private static final long serialVersionUID = -258479187019448575L;

    /**
     * Creates a new BasePropertyGridException with no detail message.
     */
    public BasePropertyGridException() {
    }

    /**
     * Creates a new BasePropertyGridException with the specified detail message.
     * 
     * @param message
     *            the detail message.
     */
    public BasePropertyGridException(String message) {
        // The message is passed unchanged to IngresException; the subclasses build it from Intl
        // resources before calling this.
        super(message);
    }
}
