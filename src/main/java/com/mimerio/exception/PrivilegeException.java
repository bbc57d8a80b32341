package com.mimerio.exception;

import com.mimerio.IIapi;

/**
 * This exception is thrown when a required privilege is missing.
 */
public class PrivilegeException extends IIapi.Exception {

    public PrivilegeException() {
        super(PrivilegeException.class.getSimpleName());
    }

    public PrivilegeException(String msg) {
        // The class name is put in front, e.g. "PrivilegeException: msg", matching the message of
        // the no-argument constructor.
        super(String.format("%1$s: %2$s", PrivilegeException.class.getSimpleName(), msg));
    }

    private static final long serialVersionUID = 3482694035910413740L;
}
