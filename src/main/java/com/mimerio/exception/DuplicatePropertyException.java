package com.mimerio.exception;

import com.mimerio.util.Intl;

/**
 * This exception is thrown when a duplicate property is detected.
 */

public class DuplicatePropertyException extends BasePropertyGridException {
    /**
     * Creates a new DuplicatePropertyException with a details message.
     * 
     * @param propertyName
     *            the property name.
     */
    public DuplicatePropertyException(String propertyName) {
        // The property name is the single format argument of the "exception#duplicateProperty"
        // message.
        super(Intl.formatString("exception#duplicateProperty", propertyName));
    }

    // Serial version UID:
    private static final long serialVersionUID = 6767917125752696962L;
}
