package com.mimerio.exception;

import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;

/**
 * This class is thrown when the connection to the server is re-established.
 */
public class ServerReconnectException extends RuntimeException {
    /**
     * Creates a new <code>ServerReconnectException</code> associated with the specified instance.
     * 
     * @param inst
     *            the instance object that was re-connected to the server.
     */
    public ServerReconnectException(InstanceObject inst) {
        // writableStackTrace is false, so getStackTrace() returns an empty array, and
        // addSuppressed has no effect.
        super(Intl.getString("exception#reconnected"), null, false, false);
        instance = inst;
    }

    /**
     * Constructs a <code>ServerReconnectException</code> with the specified cause and the instance that was the
     * cause of this exception.
     * 
     * @param inst
     *            The instance that was the cause of this exception.
     * @param cause
     *            The cause of this exception.
     */
    public ServerReconnectException(InstanceObject inst, Throwable cause) {
        // The message is null here. Unlike Throwable(cause), this constructor does not derive it
        // from the cause.
        super(null, cause, false, false);
        instance = inst;
    }

    /**
     * Constructs a <code>ServerReconnectException</code> with the specified detail message and the instance that was
     * the cause of this exception.
     * 
     * @param inst
     *            The instance that was the cause of this exception.
     * @param message
     *            The detailed message of this exception.
     */
    public ServerReconnectException(InstanceObject inst, String message) {
        super(message, null, false, false);
        instance = inst;
    }

    /**
     * Returns the associated instance object.
     * 
     * @return the associated instance object.
     */
    public InstanceObject getInstance() {
        return instance;
    }

    // Serial version UID.
    private static final long serialVersionUID = -4528604286816427241L;
    /**
     * No constructor checks inst, so this may be null. It is serialized with the exception and
     * must therefore be serializable.
     */
    private InstanceObject instance;
}
