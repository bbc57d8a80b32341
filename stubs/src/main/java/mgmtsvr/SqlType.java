// Part of the stand-in for the installation's management server/DBMS.
package mgmtsvr;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the management server stand-in: an Ingres column or parameter type as written in DDL
 * ("integer2", "varchar(20)", "money", "timestamp(3) with local time zone" ...), with the H2 type
 * that holds it and the type iicolumns reports. A type H2 can't hold exactly (money, c, text,
 * nchar, ingresdate, local time zone ...) is lossy: the catalogs record it.
 */
class SqlType {
	private static final List<String> GEOMETRY = Arrays.asList("geometry", "point", "multipoint", "linestring", "",
		"multilinestring", "polygon", "multipolygon", "", "geometrycollection");

	/** The H2 type. */
	String h2;
	/** The Ingres type name (as iicolumns.column_datatype), length, scale and type code. */
	String ingres;
	int length;
	int scale;
	int code;
	boolean lossy;
	/** The value of WITH DEFAULT, or null for none. */
	String dflt = "0";
	/** The index after the type's tokens. */
	int end;

	private SqlType set(String h2, String ingres, int length, int scale, int code) {
		this.h2 = h2;
		this.ingres = ingres;
		this.length = length;
		this.scale = scale;
		this.code = code;
		return this;
	}

	private SqlType lossy() {
		lossy = true;
		return this;
	}

	/**
	 * @return the type at token i (before to), or null for a name that is not an Ingres type.
	 */
	static SqlType parse(SqlText t, int i, int to) {
		String w = t.lower(i);
		int k = i + 1;
		if (w.equals("long") || w.equals("double") || (w.equals("byte") || w.equals("char") || w.equals("character"))
			&& t.is(k, "varying")) {
			w += " " + t.lower(k++);
		} else if (w.equals("interval")) {
			w += " " + t.lower(k) + " " + t.lower(k + 1) + " " + t.lower(k + 2);
			k += 3;
		}
		int p = -1;
		int s = 0;
		if (t.is(k, "(") && k < to) {
			p = Integer.parseInt(t.lower(k + 1));
			s = t.is(k + 2, ",") ? Integer.parseInt(t.lower(k + 3)) : 0;
			k = t.close(k) + 1;
		}
		String tz = "";
		if (w.equals("time") || w.equals("timestamp")) {
			if (t.is(k, "with", "time", "zone")) {
				tz = " WITH TIME ZONE";
				k += 3;
			} else if (t.is(k, "without", "time", "zone")) {
				k += 3;
			} else if (t.is(k, "with", "local", "time", "zone")) {
				tz = " local";
				k += 4;
			}
		}
		SqlType type = new SqlType();
		int n = p < 0 ? 1 : p;
		switch (w) {
		case "char":
		case "character":
			type.set("CHAR(" + n + ")", "CHAR", n, 0, 20).dflt = "''";
			break;
		case "c":
			type.set("CHAR(" + n + ")", "C", n, 0, 32).lossy().dflt = "''";
			break;
		case "varchar":
		case "char varying":
		case "character varying":
			type.set("VARCHAR(" + n + ")", "VARCHAR", n, 0, 21).dflt = "''";
			break;
		case "text":
			type.set("VARCHAR(" + n + ")", "TEXT", n, 0, 37).lossy().dflt = "''";
			break;
		case "long varchar":
		case "clob":
			type.set("CLOB", "LONG VARCHAR", 0, 0, 22).dflt = "''";
			break;
		case "nchar":
			type.set("CHAR(" + n + ")", "NCHAR", n, 0, 26).lossy().dflt = "''";
			break;
		case "nvarchar":
			type.set("VARCHAR(" + n + ")", "NVARCHAR", n, 0, 27).lossy().dflt = "''";
			break;
		case "long nvarchar":
		case "nclob":
			type.set("CLOB", "LONG NVARCHAR", 0, 0, 28).lossy().dflt = "''";
			break;
		case "byte":
		case "binary":
			type.set("BINARY(" + n + ")", "BYTE", n, 0, 23).dflt = "X''";
			break;
		case "byte varying":
		case "varbinary":
			type.set("VARBINARY(" + n + ")", "BYTE VARYING", n, 0, 24).dflt = "X''";
			break;
		case "long byte":
		case "blob":
			type.set("BLOB", "LONG BYTE", 0, 0, 25).dflt = "X''";
			break;
		case "integer1":
		case "int1":
		case "tinyint":
			type.set("TINYINT", "INTEGER", 1, 0, 30);
			break;
		case "integer2":
		case "int2":
		case "smallint":
			type.set("SMALLINT", "INTEGER", 2, 0, 30);
			break;
		case "integer":
		case "integer4":
		case "int":
		case "int4":
			type.set("INTEGER", "INTEGER", 4, 0, 30);
			break;
		case "integer8":
		case "int8":
		case "bigint":
			type.set("BIGINT", "INTEGER", 8, 0, 30);
			break;
		case "float4":
		case "real":
			type.set("REAL", "FLOAT", 4, 0, 31);
			break;
		case "float":
		case "float8":
		case "double precision":
			type.set(p > 0 && p <= 24 ? "REAL" : "DOUBLE PRECISION", "FLOAT", p > 0 && p <= 24 ? 4 : 8, 0, 31);
			break;
		case "decimal":
		case "dec":
		case "numeric":
			n = p < 0 ? 5 : p;
			type.set("NUMERIC(" + n + ", " + s + ")", "DECIMAL", n, s, 10);
			break;
		case "money":
			type.set("NUMERIC(14, 2)", "MONEY", 8, 0, 5).lossy();
			break;
		case "date":
		case "ingresdate":
			type.set("TIMESTAMP", "INGRESDATE", 0, 0, 3).lossy().dflt = null;
			break;
		case "ansidate":
			type.set("DATE", "ANSIDATE", 0, 0, 4).dflt = null;
			break;
		case "time":
		case "timestamp":
			n = p < 0 ? (w.equals("time") ? 0 : 6) : p;
			boolean local = tz.equals(" local");
			int base = w.equals("time") ? 6 : 9;
			type.set(w.toUpperCase() + "(" + n + ")" + (local ? "" : tz), w.toUpperCase() + (local ? " WITH LOCAL TIME ZONE"
				: tz.isEmpty() ? " WITHOUT TIME ZONE" : tz), 0, n, local ? (base == 6 ? 8 : 19) : tz.isEmpty() ? base
				: (base == 6 ? 7 : 18)).dflt = null;
			type.lossy = local;
			break;
		case "interval year to month":
			type.set("INTERVAL YEAR TO MONTH", "INTERVAL YEAR TO MONTH", 0, 0, 33).dflt = null;
			break;
		case "interval day to second":
			n = p < 0 ? 6 : p;
			type.set("INTERVAL DAY TO SECOND(" + n + ")", "INTERVAL DAY TO SECOND", 0, n, 34).dflt = null;
			break;
		case "boolean":
			type.set("BOOLEAN", "BOOLEAN", 1, 0, 38).dflt = "FALSE";
			break;
		case "uuid":
			type.set("UUID", "UUID", 16, 0, 0).dflt = null;
			break;
		case "object_key":
			type.set("BINARY(16)", "OBJECT_KEY", 16, 0, 11).lossy().dflt = "X''";
			break;
		case "table_key":
			type.set("BINARY(8)", "TABLE_KEY", 8, 0, 12).lossy().dflt = "X''";
			break;
		case "ipv4":
		case "ipv6":
			n = w.equals("ipv4") ? 4 : 16;
			type.set("BINARY(" + n + ")", w.toUpperCase(), n, 0, 0).lossy().dflt = null;
			break;
		default:
			int g = GEOMETRY.indexOf(w);
			if (w.isEmpty() || g < 0) {
				return null;
			}
			if (t.is(k, "srid")) {
				k += 2;
			}
			type.set("VARBINARY(1000000)", w.toUpperCase(), 0, 0, 56 + g).lossy().dflt = null;
		}
		type.end = k;
		return type;
	}
}
