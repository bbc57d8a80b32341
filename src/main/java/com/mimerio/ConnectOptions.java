package com.mimerio;

import java.io.Serializable;

/**
 * Implements a simple data structure container to store connection specific
 * options.
 */
public final class ConnectOptions implements Serializable
{
    /**
     * Keep this value fixed, because changing it breaks deserialization of instances serialized
     * earlier.
     */
    private static final long serialVersionUID = 3452130191923531265L;

    /**
     * Fields are public and non-final, so any holder may change them after construction.
     */
    public String effectiveUser;
    public String group;
    public String role;
    public String dbmsPassword;

    /**
     * Constructs connection options object.
     *
     * @param effectiveUser  the effective user
     * @param group          the connection group
     * @param role           the connection role
     * @param dbmsPassword   the DBMS password
     */
    public ConnectOptions(String effectiveUser,
                          String group,
                          String role,
                          String dbmsPassword)
    {
        this.effectiveUser = effectiveUser;
        this.group = group;
        this.role = role;
        this.dbmsPassword = dbmsPassword;
    }
}
