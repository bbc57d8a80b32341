package com.mimerio.exception;

import com.mimerio.util.Intl;

/**
 * This exception is thrown when a non-browsable class is provided to the IngresPropertyGrid implementation.
 */

public class NonBrowsableClassException extends BasePropertyGridException {

    /**
     * There is no detail, so the message is always the "exception#nonBrowsable" resource text.
     */
    public NonBrowsableClassException() {
        super(Intl.getString("exception#nonBrowsable"));
    }

    private static final long serialVersionUID = -4732752278352006887L;
}
