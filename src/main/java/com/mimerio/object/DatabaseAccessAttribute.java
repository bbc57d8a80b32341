/*
 * Bit flags describing a database's access attributes, with getEnumSet to decode an int mask into
 * the matching constants.
 */
package com.mimerio.object;

import java.util.EnumSet;

public enum DatabaseAccessAttribute {
	PRIVATE(0x0),
	GLOBALLY_ACCESSIBLE(0x1),
	UNUSED(0x2),
	BEING_DESTROYED(0x4),
	BEING_CREATED(0x8),
	OPERATIONAL(0x10),
	NOT_YET_UPGRADED(0x20),
	BEING_UPGRADED(0x40),
	CREATED_WITH_B1_SECURITY(0x80),
	DO_NOT_WAIT_DURING_DESTROYDB(0x100),
	PRODUCTION_MODE(0x200),
	NO_ONLINE_CHECKPOINTS(0x400),
	READ_ONLY(0x800);

	private int value;

	DatabaseAccessAttribute(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Each constant whose bit is set in value is added, so PRIVATE (0) never appears and a mask of
	 * 0 gives an empty set; e.g. 0x811 gives GLOBALLY_ACCESSIBLE, OPERATIONAL and READ_ONLY, and
	 * unlisted bits are ignored.
	 */
	public static EnumSet<DatabaseAccessAttribute> getEnumSet(int value) {
		EnumSet<DatabaseAccessAttribute> result = EnumSet.noneOf(DatabaseAccessAttribute.class);
		for (DatabaseAccessAttribute flag : DatabaseAccessAttribute.values()) {
			if ((flag.getValue() & value) != 0) {
				result.add(flag);
			}
		}
		return result;
	}
}
