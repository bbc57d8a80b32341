/*
 * Integer types ordered by width with values 0 to 3, plus a chooser for the narrowest type that
 * holds a given value.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

public enum IntegerDataType {

    TINYINT(0),
    SMALLINT(1),
    INTEGER(2),
    BIGINT(3);
    private int value;
    private static int TINYINT_LOWER_BOUNDARY = -128;
    private static int TINYINT_UPPER_BOUNDARY = 127;
    private static int SMALLINT_LOWER_BOUNDARY = -32768;
    private static int SMALLINT_UPPER_BOUNDARY = 32767;
    private static int INTEGER_LOWER_BOUNDARY = -2147483648;
    private static int INTEGER_UPPER_BOUNDARY = 2147483647;

    IntegerDataType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Tests the ranges from narrowest to widest. For example, 200 falls outside TINYINT's -128 to
     * 127 and gives SMALLINT, and 3000000000 exceeds INTEGER's upper bound and gives BIGINT.
     */
    public static IntegerDataType getSmallestIntegerDataTypeForValue(final long value) {
        if (value >= TINYINT_LOWER_BOUNDARY && value <= TINYINT_UPPER_BOUNDARY) {
            return TINYINT;
        } else if (value >= SMALLINT_LOWER_BOUNDARY && value <= SMALLINT_UPPER_BOUNDARY) {
            return SMALLINT;
        } else if (value >= INTEGER_LOWER_BOUNDARY && value <= INTEGER_UPPER_BOUNDARY) {
            return INTEGER;
        } else {
            return BIGINT;
        }
    }
}
