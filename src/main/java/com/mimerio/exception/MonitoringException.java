package com.mimerio.exception;

import com.mimerio.util.Intl;

/**
 * This is an exception raised by the Monitoring package.
 */

public class MonitoringException extends RuntimeException {

    /**
     * With no detail given, the fixed "exception#monitoring" text is used.
     */
    public MonitoringException() {
        super(Intl.getString("exception#monitoring"));
    }

    /**
     * Allocates a new MonitoringException object.
     * 
     * @param message
     *            the detailed message. If the message is a key in Intl.xml.resources, then the String for that key is
     *            used. Otherwise, message is used as the detailed message.
     */
    public MonitoringException(String message) {
        super(Intl.getKeyString(message));
    }

    /**
     * Allocates a new MonitoringException object.
     * 
     * @param message
     *            the detailed message. If the message is a key in Intl.xml.resources, then the String for that key is
     *            used. Otherwise, message is used as the detailed message.
     * @param cause
     *            the cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is
     *            permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public MonitoringException(String message, Throwable cause) {
        super(Intl.getKeyString(message), cause);
    }

    /**
     * Allocates a new MonitoringException object.
     * 
     * @param cause
     *            the cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is
     *            permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public MonitoringException(Throwable cause) {
        // The message is taken from cause.toString(), not from the Intl resources as in the other
        // constructors.
        super(cause);
    }

    private static final long serialVersionUID = -8791022053316653506L;
}
