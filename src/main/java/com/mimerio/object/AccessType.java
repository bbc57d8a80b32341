package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.Intl;

/**
 * Types of security permissions
 */
public enum AccessType {
    /**
     * Permission type is set and privilege is granted
     */
    ACCESS,
    /**
     * Permission type is set and privilege is not granted
     */
    NOACCESS,
    /**
     * Permission type is not set
     */
    UNDEFINED;

    /**
     * A null access throws NullPointerException in the string switch. Any code other than "Y", "N"
     * or "U" raises IIapi.Exception.
     */
    public static AccessType convertAccessType(String access) {

        switch (access) {
        case "Y":
            return ACCESS;
        case "N":
            return NOACCESS;
        case "U":
            return UNDEFINED;
        default:
            throw new IIapi.Exception(Intl.formatString("object#security.unknownAccessType", access));
        }
    }
}
