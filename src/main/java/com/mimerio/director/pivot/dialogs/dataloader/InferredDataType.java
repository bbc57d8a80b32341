/*
 * Data types a column can be inferred as, each flagged as an integer type, a string type, or
 * neither.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

public enum InferredDataType {
    VARCHAR(false, true),
    CHAR(false, true),
    IPV4(false, false),
    IPV6(false, false),
    TINYINT(true),
    SMALLINT(true),
    INTEGER(true),
    BIGINT(true),
    FLOAT(false),
    BOOLEAN(false);

    private boolean integerDataType;
    private boolean stringDataType;

    /**
     * With one argument the string flag is false. Only VARCHAR and CHAR are string types, and only
     * TINYINT through BIGINT are integer types; IPV4, IPV6, FLOAT and BOOLEAN are neither.
     */
    InferredDataType(final boolean integerDataType) {
        this.integerDataType = integerDataType;
        this.stringDataType = false;
    }

    InferredDataType(final boolean integerDataType, final boolean stringDataType) {
        this.integerDataType = integerDataType;
        this.stringDataType = stringDataType;
    }

    public boolean isIntegerDataType() {
        return integerDataType;
    }

    public boolean isStringDataType() {
        return stringDataType;
    }
}
