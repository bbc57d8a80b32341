package com.mimerio;

/**
 * 
 * Utility process handle
 *  
 * 
 */
public final class UtilityProcessHandle extends HandleBase {

    public UtilityProcessHandle() {

    }

    /**
     * Package-private, so only code in com.mimerio can wrap a raw long value in a handle.
     */
    UtilityProcessHandle(long longValue) {
        super(longValue);
    }
}
