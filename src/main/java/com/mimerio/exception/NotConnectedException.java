package com.mimerio.exception;

import com.mimerio.util.Intl;

/**
 * This exception is thrown when there is an attempt to use an API which requires connection and the connection was not
 * established.
 * 
 */
public class NotConnectedException extends IngresException {

    /**
     * There is no detail, so the message is always the "exception#notConnected" resource text.
     */
    public NotConnectedException() {
        super(Intl.getString("exception#notConnected"));
    }

    private static final long serialVersionUID = 5889522978891126989L;

}
