// Part of the stand-in for the installation's management server/DBMS.
package mgmtsvr;

import com.mimerio.util.CharUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the management server stand-in: one SQL statement as tokens (each keeping the white
 * space and comments before it), with the navigation the statement handlers need and the
 * rewrites of the Ingres forms H2 rejects in queries and DML: {@code ~V} markers, {@code $ingres},
 * {@code SELECT FIRST n} and the Ingres functions.
 */
class SqlText {
	/** One token: w word, q delimited identifier, s string, n number, p ~V marker, o other. */
	static class Tok {
		String ws;
		String text;
		final char kind;

		Tok(String ws, String text, char kind) {
			this.ws = ws;
			this.text = text;
			this.kind = kind;
		}
	}

	/** Ingres functions and their H2 form: the name, and the text closing the call. */
	private static final Map<String, String[]> FUNCTIONS = new HashMap<String, String[]>();
	static {
		FUNCTIONS.put("trim", new String[] { "RTRIM", ")" });
		// trailing blanks don't count in Ingres comparisons of char values
		FUNCTIONS.put("lower", new String[] { "LOWER(RTRIM", "))" });
		FUNCTIONS.put("upper", new String[] { "UPPER(RTRIM", "))" });
		FUNCTIONS.put("count", new String[] { "CAST(COUNT", ") AS INTEGER)" });
		FUNCTIONS.put("varchar", new String[] { "\"$ingres\".ii_varchar", ")" });
		FUNCTIONS.put("char", new String[] { "\"$ingres\".ii_char", ")" });
		FUNCTIONS.put("hex", new String[] { "\"$ingres\".ii_hex", ")" });
		FUNCTIONS.put("astext", new String[] { "\"$ingres\".ii_astext", ")" });
		FUNCTIONS.put("date_gmt", new String[] { "\"$ingres\".ii_date_gmt", ")" });
		FUNCTIONS.put("dbmsinfo", new String[] { "\"$ingres\".ii_dbmsinfo", ")" });
		FUNCTIONS.put("resolve_table", new String[] { "\"$ingres\".ii_resolve_table", ")" });
		FUNCTIONS.put("byteextract", new String[] { "\"$ingres\".ii_extract", ")" });
		FUNCTIONS.put("charextract", new String[] { "\"$ingres\".ii_extract", ")" });
	}

	final List<Tok> toks = new ArrayList<Tok>();
	private String tail = "";
	/** The number of ~V markers. */
	int params;

	SqlText(String sql) {
		int i = 0;
		int n = sql.length();
		while (true) {
			int start = i;
			while (i < n) {
				if (Character.isWhitespace(sql.charAt(i))) {
					i++;
				} else if (sql.startsWith("--", i)) {
					int e = sql.indexOf('\n', i);
					i = e < 0 ? n : e;
				} else if (sql.startsWith("/*", i)) {
					int e = sql.indexOf("*/", i + 2);
					i = e < 0 ? n : e + 2;
				} else {
					break;
				}
			}
			String ws = sql.substring(start, i);
			if (i >= n) {
				tail = ws;
				break;
			}
			char c = sql.charAt(i);
			int s = i;
			char kind;
			if (c == '\'' || c == '"') {
				i++;
				while (i < n && !(sql.charAt(i) == c && (i + 1 >= n || sql.charAt(i + 1) != c))) {
					i += sql.charAt(i) == c ? 2 : 1;
				}
				i = Math.min(i + 1, n);
				kind = c == '"' ? 'q' : 's';
			} else if (c == '~' && i + 1 < n && Character.toLowerCase(sql.charAt(i + 1)) == 'v') {
				i += 2;
				kind = 'p';
			} else if (Character.isLetter(c) || c == '_' || c == '$' || c == '#' || c == '@') {
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#@".indexOf(sql.charAt(i)) >= 0)) {
					i++;
				}
				kind = 'w';
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
					i++;
				}
				kind = 'n';
			} else {
				String two = i + 1 < n ? sql.substring(i, i + 2) : "";
				i += Arrays.asList("<=", ">=", "<>", "!=", "||", "::").contains(two) ? 2 : 1;
				kind = 'o';
			}
			toks.add(new Tok(ws, sql.substring(s, i), kind));
		}
		if (!toks.isEmpty() && toks.get(toks.size() - 1).text.equals(";")) {
			toks.remove(toks.size() - 1);
		}
	}

	int size() {
		return toks.size();
	}

	/** @return the lower-case text of token i, or "" past the end. */
	String lower(int i) {
		return i >= 0 && i < toks.size() ? toks.get(i).text.toLowerCase(Locale.ROOT) : "";
	}

	/** @return whether the tokens from i are these words (or symbols), ignoring case. */
	boolean is(int i, String... words) {
		for (int k = 0; k < words.length; k++) {
			if (!lower(i + k).equals(words[k])) {
				return false;
			}
		}
		return true;
	}

	/** @return the index of the parenthesis closing the one at i. */
	int close(int i) {
		int depth = 0;
		for (int k = i; k < toks.size(); k++) {
			String t = toks.get(k).text;
			if (t.equals("(")) {
				depth++;
			} else if (t.equals(")") && --depth == 0) {
				return k;
			}
		}
		return toks.size();
	}

	/** @return the first index from i of a word at parenthesis depth 0 (relative to i), or -1. */
	int find(int from, int to, String... words) {
		int depth = 0;
		for (int k = from; k < to; k++) {
			String t = toks.get(k).text;
			if (t.equals("(")) {
				depth++;
			} else if (t.equals(")")) {
				depth--;
			} else if (depth == 0 && toks.get(k).kind == 'w') {
				for (String w : words) {
					if (t.equalsIgnoreCase(w)) {
						return k;
					}
				}
			}
		}
		return -1;
	}

	/** @return the [from, to) ranges of the comma-separated parts of tokens from..to. */
	List<int[]> split(int from, int to) {
		List<int[]> parts = new ArrayList<int[]>();
		int depth = 0;
		int start = from;
		for (int k = from; k < to; k++) {
			String t = toks.get(k).text;
			if (t.equals("(")) {
				depth++;
			} else if (t.equals(")")) {
				depth--;
			} else if (t.equals(",") && depth == 0) {
				parts.add(new int[] { start, k });
				start = k + 1;
			}
		}
		if (start < to) {
			parts.add(new int[] { start, to });
		}
		return parts;
	}

	/** @return the text of tokens from..to, trimmed. */
	String text(int from, int to) {
		StringBuilder b = new StringBuilder();
		for (int k = Math.max(from, 0); k < Math.min(to, toks.size()); k++) {
			b.append(k == from ? "" : toks.get(k).ws).append(toks.get(k).text);
		}
		return b.toString();
	}

	/** @return the identifier of token i: a regular one lower-cased, a delimited one unquoted. */
	String ident(int i) {
		if (i >= toks.size()) {
			return "";
		}
		Tok t = toks.get(i);
		if (t.kind == 'q') {
			return CharUtil.undelimitIdentifier(t.text);
		}
		return t.kind == 's' ? literal(i) : t.text.toLowerCase(Locale.ROOT);
	}

	/** @return the value of the string literal at i (or the identifier). */
	String literal(int i) {
		Tok t = toks.get(i);
		return t.kind == 's' ? t.text.substring(1, t.text.length() - 1).replace("''", "'") : ident(i);
	}

	/** A possibly qualified name: owner (null when not given), name, and the index after it. */
	static class Name {
		String owner;
		final String name;
		final int next;

		Name(String owner, String name, int next) {
			this.owner = owner;
			this.name = name;
			this.next = next;
		}
	}

	/** @return the possibly qualified name at i. */
	Name name(int i) {
		if (lower(i + 1).equals(".")) {
			return new Name(ident(i), ident(i + 2), i + 3);
		}
		return new Name(null, ident(i), i + 1);
	}

	/** @return the identifiers in the parentheses at i (the first word of each part). */
	List<String> names(int i) {
		List<String> names = new ArrayList<String>();
		if (lower(i).equals("(")) {
			for (int[] part : split(i + 1, close(i))) {
				names.add(ident(part[0]));
			}
		} else if (i < toks.size()) {
			names.add(ident(i));
		}
		return names;
	}

	/** Blanks tokens from..to (text and white space). */
	void remove(int from, int to) {
		for (int k = from; k < Math.min(to, toks.size()); k++) {
			toks.get(k).text = "";
			toks.get(k).ws = "";
		}
	}

	/**
	 * Rewrites what H2 rejects in a query or DML statement (from token i): ~V markers to ?,
	 * $ingres to "$ingres", SELECT FIRST n to FETCH FIRST n ROWS ONLY, and the Ingres functions.
	 */
	SqlText rewrite(int from) {
		String fetch = null;
		for (int k = from; k < toks.size(); k++) {
			Tok t = toks.get(k);
			if (t.kind == 'p') {
				t.text = "?";
				params++;
			} else if (t.kind == 'w' && t.text.equalsIgnoreCase("$ingres")) {
				t.text = "\"$ingres\"";
			} else if (t.kind == 'w' && k == from && t.text.equalsIgnoreCase("select")) {
				int f = is(k + 1, "first") ? k + 1 : is(k + 2, "first") && (is(k + 1, "distinct") || is(k + 1, "all")) ? k + 2 : -1;
				if (f > 0 && toks.size() > f + 1 && toks.get(f + 1).kind == 'n') {
					fetch = toks.get(f + 1).text;
					remove(f, f + 2);
				}
			} else if (t.kind == 'w' && lower(k + 1).equals("(") && !lower(k - 1).equals(".") && !lower(k - 1).equals("as")) {
				String name = t.text.toLowerCase(Locale.ROOT);
				String[] f = FUNCTIONS.get(name);
				int c = close(k + 1);
				if (f != null && c < toks.size()) {
					List<int[]> args = split(k + 2, c);
					if ((name.equals("varchar") || name.equals("char")) && args.size() == 2 && args.get(1)[1] == args.get(1)[0] + 1
						&& toks.get(args.get(1)[0]).kind == 'n') {
						// the length makes the result's type: varchar(x, 10) is a VARCHAR(10)
						f = new String[] { "CAST(" + f[0], ") AS " + name.toUpperCase(Locale.ROOT) + "(" + toks.get(args.get(1)[0]).text + "))" };
					}
					t.text = f[0];
					toks.get(c).text = f[1];
				}
			}
		}
		if (fetch != null) {
			toks.add(new Tok(" ", "FETCH FIRST " + fetch + " ROWS ONLY", 'o'));
		}
		return this;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (Tok t : toks) {
			b.append(t.ws).append(t.text);
		}
		return b.append(tail).toString().trim();
	}

	/** @return the name as an H2 identifier: always delimited (names are stored as given). */
	static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/** @return the name as Ingres writes it: delimited only when it has to be. */
	static String delimit(String name) {
		return CharUtil.delimitIdentifier(name, true);
	}
}
