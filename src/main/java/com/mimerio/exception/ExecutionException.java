package com.mimerio.exception;

/**
 * Signals that a error of some sort has occurred during an asynchronous execution.
 */
public class ExecutionException extends RuntimeException {
    /**
     * Constructs an {@code ExecutionException} with the specified cause.
     * 
     * @param cause
     *            the cause
     */
    public ExecutionException(Throwable cause) {
        // This is unchecked, so it can carry checked failures from asynchronous work without
        // callers declaring them.
        super(cause);
    }

    // Serial version UID
    private static final long serialVersionUID = -5308192087254118807L;
}
