package com.mimerio.object;

import java.util.EnumSet;

/**
 * Security properties of an Ingres user or role, which are indicated by a set
 * of flags.
 *
 */
public enum SecurityInternalStatus
{
    /**
     * An EnumSet iterates in declaration order, not by value, so EXTERNAL_PASSWORD_FLAG comes
     * after AUDIT_SECURITY_TEXT.
     */
    CREATEDB(0x00000001),
    TRACE(0x00000004),
    OPERATOR(0x00000200),
    AUDIT_ALL(0x00000400),
    MAINTAIN_LOCATIONS(0x00000800),
    AUDITOR(0x00002000),
    MAINTAIN_AUDIT(0x00004000),
    SECURITY(0x00008000),
    MAINTAIN_USERS(0x00010000),
    AUDIT_SECURITY_TEXT(0x01000000),
    EXTERNAL_PASSWORD_FLAG(0x00020000);

    /**
     * The integral flag value corresponding to this option.
     */
    private int value;

    /**
     * @param value The integral value corresponding to this option.
     */
    SecurityInternalStatus(int value)
    {
        this.value = value;
    }

    /**
     * Gets value.
     *
     * @return The integral value corresponding to this option.
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Converts the integer value for security or other information about the
     * role/user into an EnumSet of SecurityInternalStatus enums, which represents
     * the flags set in the integer.
     *
     * @param value An integer bitfield containing flags about security.
     * @return An EnumSet of SecurityInternalStatus items corresponding to the
     *         specified values.
     */
    public static EnumSet<SecurityInternalStatus> getEnumSet(int value)
    {
        EnumSet<SecurityInternalStatus> result =
            EnumSet.noneOf(SecurityInternalStatus.class);

        // Each flag is tested on its own, so any combination decodes. Bits with no constant are
        // ignored and 0 yields an empty set. Example: 0x00000201 gives {CREATEDB, OPERATOR}.
        for (SecurityInternalStatus flag : values())
        {
            if ((flag.getValue() & value) != 0)
            {
                result.add(flag);
            }
        }

        return result;
    }
}
