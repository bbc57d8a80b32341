package com.mimerio.object;

import com.mimerio.exception.DataTypeFormatException;
import com.mimerio.util.CharUtil;

/**
 * The Ingres/Vector SQL data types. Each type has its SQL spelling, the Ingres type codes that
 * query descriptors and iicolumns.column_ingdatatype report for it (aliases have none), and the
 * way it takes a length and a scale. For the numeric types the length is the size or precision;
 * for time, timestamp and interval day to second it is the fractional seconds precision, which
 * ColumnType keeps in its scale.
 */
public enum DataType {
	/** No type at all: what find("") gives. */
	EMPTY("", 0, 0),

	CHAR("char", Flag.CHR | Flag.OPT, 1, 20),
	VARCHAR("varchar", Flag.CHR | Flag.LEN, 1, 21),
	LONG_VARCHAR("long varchar", Flag.CHR | Flag.LNG, 0, 22),
	NCHAR("nchar", Flag.CHR | Flag.OPT, 1, 26),
	NVARCHAR("nvarchar", Flag.CHR | Flag.LEN, 1, 27),
	LONG_NVARCHAR("long nvarchar", Flag.CHR | Flag.LNG, 0, 28),
	C("c", Flag.CHR | Flag.OPT, 1, 32),
	TEXT("text", Flag.CHR | Flag.LEN, 1, 37),

	BYTE("byte", Flag.OPT, 1, 23),
	BYTE_VARYING("byte varying", Flag.LEN, 1, 24),
	LONG_BYTE("long byte", Flag.LNG, 0, 25),

	/** Length 1, 2, 4 or 8 (bytes), printed as e.g. integer2. */
	INTEGER("integer", Flag.NUM | Flag.OPT, 4, 30),
	TINYINT("tinyint", Flag.NUM, 0),
	SMALLINT("smallint", Flag.NUM, 0),
	BIGINT("bigint", Flag.NUM, 0),
	/** Length 4 or 8 (bytes), printed as e.g. float4. */
	FLOAT("float", Flag.NUM | Flag.OPT, 8, 31),
	DECIMAL("decimal", Flag.NUM | Flag.OPT | Flag.SCL, 5, 10),
	DEC("dec", Flag.NUM | Flag.OPT | Flag.SCL, 5),
	NUMERIC("numeric", Flag.NUM | Flag.OPT | Flag.SCL, 5),
	MONEY("money", Flag.NUM, 0, 5),

	INGRESDATE("ingresdate", Flag.DAT, 0, 3),
	DATE("date", Flag.DAT, 0),
	ANSIDATE("ansidate", Flag.DAT, 0, 4),
	/** Codes 6, 7, 8: without, with and with local time zone. */
	TIME("time", Flag.DAT | Flag.TZ | Flag.OPT, 0, 6, 7, 8),
	/** Codes 9, 18, 19: without, with and with local time zone. */
	TIMESTAMP("timestamp", Flag.DAT | Flag.TZ | Flag.OPT, 6, 9, 18, 19),
	INTERVAL_YEAR_TO_MONTH("interval year to month", 0, 0, 33),
	INTERVAL_DAY_TO_SECOND("interval day to second", Flag.OPT, 6, 34),

	BOOLEAN("boolean", 0, 0, 38),
	OBJECT_KEY("object_key", 0, 0, 11),
	TABLE_KEY("table_key", 0, 0, 12),
	UUID("uuid", 0, 0),
	IPV4("ipv4", 0, 0),
	IPV6("ipv6", 0, 0),

	GEOMETRY("geometry", Flag.GEO, 0, 56),
	POINT("point", Flag.GEO, 0, 57),
	MULTIPOINT("multipoint", Flag.GEO, 0, 58),
	LINESTRING("linestring", Flag.GEO, 0, 59),
	MULTILINESTRING("multilinestring", Flag.GEO, 0, 61),
	POLYGON("polygon", Flag.GEO, 0, 62),
	MULTIPOLYGON("multipolygon", Flag.GEO, 0, 63),
	GEOMETRYCOLLECTION("geometrycollection", Flag.GEO, 0, 65);

	/** The property bits of a type. */
	private static class Flag {
		static final int CHR = 0x01;	// character data
		static final int NUM = 0x02;	// numeric
		static final int DAT = 0x04;	// date or time
		static final int LNG = 0x08;	// long (LOB) type
		static final int GEO = 0x10;	// geospatial, takes "srid n"
		static final int TZ = 0x20;		// takes a time zone spec
		static final int LEN = 0x40;	// length required
		static final int OPT = 0x80;	// length optional
		static final int SCL = 0x100;	// takes a scale
	}

	private final String name;
	private final int flags;
	private final int defaultLength;
	private final int[] codes;

	private DataType(String name, int flags, int defaultLength, int... codes) {
		this.name = name;
		this.flags = flags;
		this.defaultLength = defaultLength;
		this.codes = codes;
	}

	/**
	 * Finds a type by its SQL name, ignoring case and extra spaces. A time or timestamp name may
	 * be followed by a time zone spec ("timestamp with local time zone"), and a geospatial name by
	 * "srid". The empty name gives EMPTY.
	 *
	 * @throws DataTypeFormatException for any other name.
	 */
	public static DataType find(String name) {
		String value = CharUtil.regularizeSpaces(name).trim().toLowerCase();
		for (DataType type : values()) {
			if (type.name.equals(value)) {
				return type;
			}
			if (!type.name.isEmpty() && value.startsWith(type.name + " ")) {
				String rest = value.substring(type.name.length() + 1);
				if ((type.isGeos() && rest.equals("srid")) || (type.hasTZ() && isTimeZoneSpec(rest))) {
					return type;
				}
			}
		}
		throw new DataTypeFormatException("object#column.dataTypeNotSupported", name);
	}

	private static boolean isTimeZoneSpec(String value) {
		for (TimeZoneSpec tz : TimeZoneSpec.values()) {
			if (tz.toString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds a type by its Ingres type code; a negative code is the nullable form of the type.
	 *
	 * @return the type, or EMPTY for a code that no type here has.
	 */
	public static DataType find(int ingresTypeCode) {
		int code = Math.abs(ingresTypeCode);
		for (DataType type : values()) {
			for (int c : type.codes) {
				if (c == code) {
					return type;
				}
			}
		}
		return EMPTY;
	}

	/** @return the SQL spelling of the type, without length or time zone. */
	public String getName() {
		return name;
	}

	public boolean hasLength() {
		return (flags & (Flag.LEN | Flag.OPT)) != 0;
	}

	public boolean lengthOptional() {
		return (flags & Flag.OPT) != 0;
	}

	public int defaultLength() {
		return defaultLength;
	}

	public boolean acceptsScale() {
		return (flags & Flag.SCL) != 0;
	}

	/** The types whose precision ColumnType keeps in the scale default it to the length. */
	public int defaultScale() {
		return (hasTZ() || this == INTERVAL_DAY_TO_SECOND) ? defaultLength : 0;
	}

	/**
	 * Checks a length (and for decimals a scale) given for a type that has a length. Character
	 * and byte lengths are limited by the instance's maximum column length (32000 when unknown),
	 * national characters to half of it; decimal precision by the instance's maximum.
	 */
	public boolean isValidLengthScale(int length, int scale, InstanceObject instance) {
		if (acceptsScale()) {
			return length >= 1 && length <= instance.getMaxDecimalPrecision() && scale >= 0 && scale <= length;
		}
		if (hasTZ() || this == INTERVAL_DAY_TO_SECOND) {
			return length >= 0 && length <= 9;
		}
		if (this == INTEGER) {
			return length == 1 || length == 2 || length == 4 || length == 8;
		}
		if (this == FLOAT) {
			return length == 4 || length == 8;
		}
		int max = instance.getMaxByteColumnLength();
		if (max <= 0) {
			max = 32000;
		}
		return length >= 1 && length <= ((this == NCHAR || this == NVARCHAR) ? max / 2 : max);
	}

	public boolean hasTZ() {
		return (flags & Flag.TZ) != 0;
	}

	public boolean isNumeric() {
		return (flags & Flag.NUM) != 0;
	}

	public boolean isChar() {
		return (flags & Flag.CHR) != 0;
	}

	public boolean isDate() {
		return (flags & Flag.DAT) != 0;
	}

	public boolean isLong() {
		return (flags & Flag.LNG) != 0;
	}

	public boolean isGeos() {
		return (flags & Flag.GEO) != 0;
	}

	/**
	 * The ANSI date, time and interval types (and the ingresdate name) need 9.1, boolean 10.0,
	 * the geospatial types 10.1 on a non-Vector instance; uuid and the IP types need Ingres 11.0
	 * or Vector 5.0.
	 *
	 * @return true when the instance's version does not support the type.
	 */
	public boolean unsupportedDataType(InstanceObject instance) {
		switch (this) {
			case INGRESDATE:
			case ANSIDATE:
			case TIME:
			case TIMESTAMP:
			case INTERVAL_YEAR_TO_MONTH:
			case INTERVAL_DAY_TO_SECOND:
				return !instance.checkVersioningRequirementsMet(9, 1);
			case BOOLEAN:
				return !instance.checkVersioningRequirementsMet(10, 0);
			case UUID:
			case IPV4:
			case IPV6:
				return instance.isVW() ? !instance.checkRawVersioningMet(5, 0, 0) : !instance.checkRawVersioningMet(11, 0, 0);
			default:
				return isGeos() && !instance.checkVersioningRequirementsMet(10, 1, false);
		}
	}
}
