package com.mimerio.util;

import java.util.Locale;
import java.util.Set;

/**
 * Pretty-prints SQL for read-only display. Outside parentheses, SELECT, FROM, WHERE, GROUP BY,
 * HAVING, ORDER BY, UNION and WITH start a new line, and a new line follows each ';'. The column
 * list of CREATE TABLE gets one indented line per column. Other whitespace runs become one space;
 * quoted text and comments are copied unchanged, and no ';' is added.
 */
public class SQLFormatter
{
	private static final Set<String> CLAUSES = Set.of(
			"SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "UNION", "WITH");
	private static final String INDENT = "    ";

	/**
	 * @param sql One or more statements.
	 * @return The formatted text, without leading or trailing whitespace.
	 */
	public String formatSQL(String sql)
	{
		StringBuilder out = new StringBuilder(sql.length() + 64);
		int depth = 0;			// parenthesis depth
		int listDepth = -1;		// depth inside the CREATE TABLE column list, -1 outside it
		int create = 0;			// 1 after CREATE, 2 after CREATE TABLE until its '(' or a clause
		boolean space = false, newline = false;

		for (int i = 0, end; i < sql.length(); i = end) {
			end = tokenEnd(sql, i);
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				space = true;
				continue;
			}
			String token = sql.substring(i, end);
			String word = isWordChar(c) ? token.toUpperCase(Locale.ROOT) : "";

			if (depth == 0 && CLAUSES.contains(word) || c == ')' && depth == listDepth)
				newline = true;
			if (out.length() > 0 && newline)
				out.append('\n').append(depth == listDepth && c != ')' ? INDENT : "");
			else if (out.length() > 0 && space)
				out.append(' ');
			space = newline = false;
			out.append(token);

			if (c == '(') {
				depth++;
				if (create == 2 && depth == 1) {
					listDepth = 1;
					newline = true;
				}
			} else if (c == ')') {
				if (depth == listDepth)
					listDepth = -1;
				depth = Math.max(0, depth - 1);
			} else if (c == ',' && depth == listDepth || c == ';' && depth == 0 || token.startsWith("--"))
				newline = true;

			if (!word.isEmpty() || c == '(')
				create = word.equals("CREATE") ? 1 : create == 1 && word.equals("TABLE") ? 2
						: create == 2 && c != '(' && !word.equals("AS") && !CLAUSES.contains(word) ? 2 : 0;
		}
		return out.toString().trim();
	}

	private static boolean isWordChar(char c)
	{
		return Character.isLetterOrDigit(c) || "_#@$".indexOf(c) >= 0;
	}

	/**
	 * The end of the token at start: a whitespace run, a quoted string or delimited identifier
	 * (doubled quotes included), a "--" or block comment, a word, or one other character.
	 * Unterminated quotes and comments run to the end.
	 */
	private static int tokenEnd(String sql, int start)
	{
		int n = sql.length();
		char c = sql.charAt(start);
		int i = start + 1;
		if (Character.isWhitespace(c) || isWordChar(c)) {
			boolean ws = Character.isWhitespace(c);
			while (i < n && (ws ? Character.isWhitespace(sql.charAt(i)) : isWordChar(sql.charAt(i))))
				i++;
		} else if (c == '\'' || c == '"') {
			while (i < n && (sql.charAt(i) != c || ++i < n && sql.charAt(i) == c))
				i++;
		} else if (sql.startsWith("--", start)) {
			while (i < n && sql.charAt(i) != '\n' && sql.charAt(i) != '\r')
				i++;
		} else if (sql.startsWith("/*", start)) {
			int close = sql.indexOf("*/", start + 2);
			i = close < 0 ? n : close + 2;
		}
		return Math.min(i, n);
	}
}
