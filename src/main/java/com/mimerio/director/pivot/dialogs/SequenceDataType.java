/*
 * Lists the data types a sequence can have and maps a type name to one of them.
 */
package com.mimerio.director.pivot.dialogs;

public enum SequenceDataType {
    INTEGER, BIGINT, DECIMAL;
    /**
     * Case-insensitive lookup by name, so "bigint" and "INTEGER8" both give BIGINT. Null text or
     * an unknown name such as "smallint" gives null.
     */
    public static SequenceDataType fromString(String text) {
    
        if (text!=null) {
            // "integer8" maps to BIGINT.
            if (text.equalsIgnoreCase("integer8")) {
            	return BIGINT;
            }
            
          for (SequenceDataType privilegeType : SequenceDataType .values()) {
            if (text.equalsIgnoreCase(privilegeType.name())) {
              return privilegeType;
            }
          }
        }
        return null;
      }
}
