package com.mimerio.exception;

import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;

/**
 * This class is thrown when the connection to the server is lost.
 */

public class ServerDisconnectException extends RuntimeException {
    /**
     * Creates a new ServerDisconnectException associated with the specified instance.
     * 
     * @param inst
     *            the instance object that lost its connection.
     */
    public ServerDisconnectException(InstanceObject inst) {
        // The fixed "exception#disconnected" text is used. The instance is kept so handlers can
        // tell which connection was lost.
        super(Intl.getString("exception#disconnected"));
        instance = inst;
    }

    /**
     * Constructs a <code>ServerDisconnectException</code> with the specified detail message and the instance object
     * that was the cause of this exception.
     * 
     * @param inst
     *            The instance that was the cause of this exception.
     * @param message
     *            The detailed message <code>(which is saved for later retrieval by the Throwable.getMessage()</code>
     *            method).
     */

    public ServerDisconnectException(InstanceObject inst, String message) {
        // Unlike ServerReconnectException, these constructors keep the stack trace and suppression
        // enabled.
        super(message);
        instance = inst;
    }

    /**
     * Constructs a <code>ServerDisconnectException</code> with the specified detail message, cause, and the instance
     * object that was the cause of this exception.
     * 
     * <p>
     * Note that the detail message associated with cause is not automatically incorporated into this exception's detail
     * message.
     * 
     * @param inst
     *            The instance that was the cause of this exception.
     * @param message
     *            The detailed message <code>(which is saved for later retrieval by the Throwable.getMessage()</code>
     *            method).
     * @param cause
     *            The cause <code>(which is saved for later retrieval by the Throwable.getCause()</code> method).
     *            <code>(A null</code> value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public ServerDisconnectException(InstanceObject inst, String message, Throwable cause) {
        super(message, cause);
        instance = inst;
    }

    /**
     * Constructs a <code>ServerDisconnectException</code> with the specified cause and the instance that was the
     * cause of this exception.
     * 
     * <p>
     * The detail message is set to:
     * 
     * <pre>
     * (cause == <code>null</code> ? <code>null</code> : cause.toString())
     * </pre>
     * 
     * @param inst
     *            The instance that was the cause of this exception.
     * @param cause
     *            The cause <code>(which is saved for later retrieval by the Throwable.getCause()</code> method).
     *            <code>(A null</code> value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public ServerDisconnectException(InstanceObject inst, Throwable cause) {
        // The message becomes cause.toString(), or null when cause is null.
        super(cause);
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

    // Serial version UID
    private static final long serialVersionUID = -461479975276462174L;
    /**
     * No constructor checks inst, so this may be null. The field is not transient, so serializing
     * this exception needs InstanceObject to be serializable.
     */
    private InstanceObject instance;
};
