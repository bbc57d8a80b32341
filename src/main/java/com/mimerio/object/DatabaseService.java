/*
 * Bit flags of a database service mask, each constant holding one bit, with getEnumSet to decode a
 * mask into the matching constants.
 */
package com.mimerio.object;

import java.util.EnumSet;

public enum DatabaseService {
	// Note: DEFAULT isn't actually a value in a service mask,
	// rather it is a "zero" index value.
	DEFAULT(0x0),
	DISTRIBUTED(0x1),
	COORDINATOR(0x2),
	GATEWAY(0x4),
	REGULAR_IDS_UPPER_CASE(0x10000),
	LP64(0x20000),
	DELIMITED_IDS_UPPER_CASE(0x40000),
	DELIMITED_IDS_NOT_TRANSLATED(0x80000),
	REAL_USER_IDS_NOT_TRANSLATED(0x100000),
	UNICODE_TYPES_IN_NORMAL_FORM_C(0x200000),
	X100_SUPPORTED(0x400000),
	FORCED_CONSISTENT_BY_VERIFYDB(0x40000000),
	UNICODE_TYPES_IN_NORMAL_FORM_D(0x80000000);

	private int value;

	DatabaseService(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Each constant whose bit is set in value is added, so DEFAULT (0) never appears; e.g.
	 * 0x400001 gives DISTRIBUTED and X100_SUPPORTED. The last flag uses the int sign bit, so any
	 * negative mask includes it.
	 */
	public static EnumSet<DatabaseService> getEnumSet(int value) {
		EnumSet<DatabaseService> result = EnumSet.noneOf(DatabaseService.class);
		for (DatabaseService flag : DatabaseService.values()) {
			if ((flag.getValue() & value) != 0) {
				result.add(flag);
			}
		}
		return result;
	}

}
