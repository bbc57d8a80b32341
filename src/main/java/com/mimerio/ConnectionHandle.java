package com.mimerio;

/**
 * A distinct handle type for connection handles, adding nothing to the
 * HandleBase class.
 */
public final class ConnectionHandle extends HandleBase
{
    /**
     * Private, so no code outside this class can create instances directly.
     */
    private ConnectionHandle() {}
}
