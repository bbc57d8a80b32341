/*
 * Single-method callback that reports whether a given value counts as available.
 */
package com.mimerio.object;

public interface Available {
    public boolean isAvailable(Object value);
}
