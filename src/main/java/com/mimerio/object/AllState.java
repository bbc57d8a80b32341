package com.mimerio.object;

/**
 * State of the ALL privilege
 */
public enum AllState {
    /**
     * ALL was not explicitly set
     */
    UNSET,
    /**
     * ALL privilege is explicitly granted
     */
    PRIVILEGE_GRANTED,
    /**
     * ALL privilege is explicitly denied
     */
    NO_PRIVILEGE_GRANTED
}
