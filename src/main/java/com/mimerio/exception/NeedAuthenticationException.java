package com.mimerio.exception;

import com.mimerio.MissingAuthenticationType;
import com.mimerio.util.Intl;

import java.util.EnumMap;

/**
 * This class is thrown when need to authenticate using a <code>type</code> to communicate with the server.
 */
public class NeedAuthenticationException extends RuntimeException {
    /**
     * Creates a new <code>NeedAuthenticationException</code> with no cause and no stack trace.
     * 
     * @param type
     *            The authentication type that is required.
     */
    private NeedAuthenticationException(MissingAuthenticationType type) {
        // Suppression and stack trace are disabled because one shared instance per type is
        // rethrown; a captured trace would only show class initialization.
        super(Intl.getString("exception#needs" + type), null, false, false);
        this.type = type;
    }

    /**
     * @return The authentication type that is required.
     */
    public MissingAuthenticationType getType() {
        return type;
    }

    /**
     * Returns the exception singleton for the specified type.
     * 
     * @param type
     *            The <code>MissingAuthenticationType</code> used to lookup the exception with the required type
     *            information.
     * @return the <code>NeedAuthenticationException</code> singleton for the specified type.
     */
    public static NeedAuthenticationException getInstance(MissingAuthenticationType type) {
        // This returns a preallocated instance and never constructs one, so every throw for a type
        // reuses the same object. A null type yields null.
        return map.get(type);
    }

    private static EnumMap<MissingAuthenticationType, NeedAuthenticationException> map = new EnumMap<MissingAuthenticationType, NeedAuthenticationException>(
            MissingAuthenticationType.class);
    static {
        // One instance is made per enum constant, so the result is never null for a non-null type.
        // The message key ends with the constant's toString().
        for (MissingAuthenticationType type : MissingAuthenticationType.values()) {
            map.put(type, new NeedAuthenticationException(type));
        }
    }
    // Serial version UID
    private static final long serialVersionUID = -6862714482886645687L;
    private MissingAuthenticationType type;
};
