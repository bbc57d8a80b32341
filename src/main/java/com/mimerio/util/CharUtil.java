package com.mimerio.util;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Static string helpers: SQL quoting and identifier rules, word lists, padding, CSV fields and
 * literal decoding.
 */
public final class CharUtil
{
	/** Column alignment for padToWidth. */
	public enum Justification
	{
		LEFT, RIGHT
	}

	/** A regular identifier: a letter or '_', then letters, digits, '#', '@', '$' or '_'. */
	public static final String regularIdentifier = "[\\p{L}_][\\p{L}\\p{Nd}_#@$]*";
	/** A delimited identifier: double quotes around text in which a quote is doubled. */
	public static final String delimitedIdentifier = "\"(?:[^\"\\r\\n]|\"\")*\"";

	/** Longest identifier, in characters. */
	private static final int MAX_IDENTIFIER = 256;
	private static final Pattern REGULAR = Pattern.compile(regularIdentifier);
	/** U+000E, the separator VarInfo puts in place of '.' in qualified names. */
	private static final char NAME_SEPARATOR = (char) 14;

	private CharUtil()
	{
	}

	/** True for null or for an object whose toString() is empty. */
	public static boolean isNullOrEmpty(Object obj)
	{
		return obj == null || obj.toString().isEmpty();
	}

	/** toString() without trailing blanks and control characters; null gives null. */
	public static String rtrim(Object obj)
	{
		if (obj == null)
			return null;
		String s = obj.toString();
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) <= ' ')
			end--;
		return s.substring(0, end);
	}

	/**
	 * rtrim for a catalog name column. Catalog names are stored undelimited, so this only differs
	 * from rtrim when the value is written in delimited form, which is undelimited.
	 */
	public static String delimRtrim(Object obj)
	{
		return undelimitIdentifier(rtrim(obj));
	}

	public static Charset getUTF8Charset()
	{
		return StandardCharsets.UTF_8;
	}

	/** UTF-8 bytes of s; null gives null. */
	public static byte[] getUtf8Bytes(String s)
	{
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	/** Decodes UTF-8 bytes; null gives null. */
	public static String getUtf8String(byte[] bytes)
	{
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	public static String getEmptyForNull(String s)
	{
		return s == null ? "" : s;
	}

	public static String getNullForEmpty(String s)
	{
		return s == null || s.isEmpty() ? null : s;
	}

	/**
	 * Appends word's text, after a space unless buf is empty or already ends with whitespace.
	 * A null or empty word adds nothing.
	 */
	public static void addWord(StringBuilder buf, Object word)
	{
		String s = word == null ? "" : word.toString();
		if (s.isEmpty())
			return;
		if (buf.length() > 0 && !Character.isWhitespace(buf.charAt(buf.length() - 1)))
			buf.append(' ');
		buf.append(s);
	}

	/** addWord for each word in turn. */
	public static void addWords(StringBuilder buf, Object... words)
	{
		for (Object word : words)
			addWord(buf, word);
	}

	/** Appends ", keyword", the next entry of a WITH clause list. */
	public static void addClause(StringBuilder buf, String keyword)
	{
		buf.append(", ").append(keyword);
	}

	/** Appends ", keyword = value". */
	public static void addClause(StringBuilder buf, String keyword, String value)
	{
		addClause(buf, keyword, value, false);
	}

	/** Appends ", keyword = value", with value as an SQL string literal when quote is true. */
	public static void addClause(StringBuilder buf, String keyword, String value, boolean quote)
	{
		addClause(buf, keyword);
		buf.append(" = ").append(quote ? addQuotes(value) : value);
	}

	/** Appends "(a, b, c)". */
	public static void addStringList(Collection<?> list, StringBuilder buf)
	{
		buf.append('(').append(makeSimpleStringList(list)).append(')');
	}

	/** The SQL string literal for value: single quotes around it, embedded quotes doubled. */
	public static String addQuotes(String value)
	{
		return "'" + value.replace("'", "''") + "'";
	}

	public static void addQuotes(String value, StringBuilder buf)
	{
		buf.append(addQuotes(value));
	}

	/**
	 * A field of delimited text: value in double quotes, embedded ones doubled, when it holds
	 * the delimiter, a double quote or a line break; otherwise value itself.
	 */
	public static String quoteValue(String value, char delimiter)
	{
		if (value.indexOf(delimiter) < 0 && value.indexOf('"') < 0
				&& value.indexOf('\n') < 0 && value.indexOf('\r') < 0)
			return value;
		return '"' + value.replace("\"", "\"\"") + '"';
	}

	/** Appends value as a comma-separated field, without a separator. */
	public static void quoteForCSV(String value, StringBuilder buf)
	{
		buf.append(quoteValue(value, ','));
	}

	/** Appends value as a comma-separated field followed by ','. */
	public static void appendToCSV(String value, StringBuilder buf)
	{
		quoteForCSV(value, buf);
		buf.append(',');
	}

	/**
	 * Removes the first comma-separated field, and its comma, from buf and returns it unquoted.
	 * Returns null when buf is empty.
	 */
	public static String getFromCSV(StringBuilder buf)
	{
		if (buf.length() == 0)
			return null;
		StringBuilder field = new StringBuilder();
		int i = 0;
		if (buf.charAt(0) == '"') {
			for (i = 1; i < buf.length(); i++) {
				char c = buf.charAt(i);
				if (c == '"') {
					if (i + 1 < buf.length() && buf.charAt(i + 1) == '"')
						i++;
					else {
						i++;
						break;
					}
				}
				field.append(c);
			}
		}
		while (i < buf.length() && buf.charAt(i) != ',')
			field.append(buf.charAt(i++));
		buf.delete(0, Math.min(i + 1, buf.length()));
		return field.toString();
	}

	/** The first comma-separated field of s: "ID,user" gives "ID". */
	public static String getFirstFromCSV(String s)
	{
		return s == null ? null : getFromCSV(new StringBuilder(s));
	}

	/** The trimmed, non-empty comma-separated fields of s; empty for null. */
	public static List<String> getListFromCSV(String s)
	{
		List<String> list = new ArrayList<String>();
		StringBuilder buf = new StringBuilder(getEmptyForNull(s));
		String field;
		while ((field = getFromCSV(buf)) != null)
			if (!field.trim().isEmpty())
				list.add(field.trim());
		return list;
	}

	/** Splits a list written by makeSimpleStringList ("a, b" or "a b"); empty for null. */
	public static String[] getListFromString(String s)
	{
		if (s == null || s.trim().isEmpty())
			return new String[0];
		return s.trim().split("[,\\s]+");
	}

	/** The items joined by ", ". */
	public static String makeSimpleStringList(Collection<?> items)
	{
		return makeSimpleStringList(items, ", ");
	}

	public static String makeSimpleStringList(Object[] items)
	{
		return makeSimpleStringList(Arrays.asList(items));
	}

	/** The items joined by separator alone. */
	public static String makeSimpleStringList(Collection<?> items, char separator)
	{
		return makeSimpleStringList(items, String.valueOf(separator));
	}

	private static String makeSimpleStringList(Collection<?> items, String separator)
	{
		return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
	}

	/** "('a', 'b')": each value's text as an SQL string literal. */
	public static String makeStringList(Object[] values)
	{
		return Arrays.stream(values).map(v -> addQuotes(String.valueOf(v)))
				.collect(Collectors.joining(", ", "(", ")"));
	}

	public static String padToWidth(String value, int width)
	{
		return padToWidth(new StringBuilder(), value, width).toString();
	}

	public static String padToWidth(String value, int width, char fill)
	{
		return padToWidth(new StringBuilder(), value, width, fill).toString();
	}

	public static String padToWidth(String value, int width, Justification just)
	{
		return padToWidth(new StringBuilder(), value, width, just).toString();
	}

	public static StringBuilder padToWidth(StringBuilder buf, String value, int width)
	{
		return padToWidth(buf, value, width, Justification.LEFT, ' ');
	}

	public static StringBuilder padToWidth(StringBuilder buf, String value, int width, char fill)
	{
		return padToWidth(buf, value, width, Justification.LEFT, fill);
	}

	public static StringBuilder padToWidth(StringBuilder buf, String value, int width, Justification just)
	{
		return padToWidth(buf, value, width, just, ' ');
	}

	/**
	 * Appends value filled to width with fill, on the right for LEFT and on the left for RIGHT.
	 * A longer value is appended whole. Returns buf.
	 */
	private static StringBuilder padToWidth(StringBuilder buf, String value, int width, Justification just, char fill)
	{
		String padding = String.valueOf(fill).repeat(Math.max(0, width - value.length()));
		return just == Justification.RIGHT ? buf.append(padding).append(value) : buf.append(value).append(padding);
	}

	/**
	 * Quotes name when it is not a regular identifier, is a reserved word, or holds upper-case
	 * letters while mixedCase is true. mixedCase: the instance keeps the case of delimited names
	 * (regular ones fold to lower case), so only quoting keeps upper-case letters. An empty name
	 * stays empty.
	 */
	public static String delimitIdentifier(String name, boolean mixedCase)
	{
		if (name == null || name.isEmpty() || REGULAR.matcher(name).matches() && !Reserved.isReserved(name)
				&& !(mixedCase && name.chars().anyMatch(Character::isUpperCase)))
			return name;
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/** Reverses delimitIdentifier: a name in double quotes loses them and its doubled quotes. */
	public static String undelimitIdentifier(String name)
	{
		if (name == null || name.length() < 2 || name.charAt(0) != '"' || name.charAt(name.length() - 1) != '"')
			return name;
		return name.substring(1, name.length() - 1).replace("\"\"", "\"");
	}

	/**
	 * True when name, as held undelimited, can be an identifier: 1 to 256 characters, either a
	 * regular identifier or (delimited when used) not blank and free of control characters.
	 * Reserved words are valid because delimitIdentifier quotes them. mixedCase does not change
	 * validity; it only decides quoting.
	 */
	public static boolean isValidIdentifier(String name, boolean mixedCase)
	{
		if (name == null || name.isEmpty() || name.length() > MAX_IDENTIFIER)
			return false;
		return REGULAR.matcher(name).matches()
				|| !name.isBlank() && name.chars().noneMatch(Character::isISOControl);
	}

	/**
	 * A regular identifier made from a file or column name: each run of other characters
	 * becomes '_', '_' is trimmed from the ends, and a leading digit gets a '_' prefix.
	 * Empty when nothing usable is left.
	 */
	public static String getValidIdentifier(String name)
	{
		String s = getEmptyForNull(name).replaceAll("[^\\p{L}\\p{Nd}_#@$]+", "_").replaceAll("^_+|_+$", "");
		if (!s.isEmpty() && !Character.isLetter(s.charAt(0)))
			s = "_" + s;
		return s.length() > MAX_IDENTIFIER ? s.substring(0, MAX_IDENTIFIER) : s;
	}

	/**
	 * Removes matching surrounding ' or " and undoubles that quote inside: "'it''s'" gives
	 * "it's". Any other text is returned as is.
	 */
	public static String stripQuotes(String s)
	{
		if (s == null || s.length() < 2)
			return s;
		char q = s.charAt(0);
		if ((q != '\'' && q != '"') || s.charAt(s.length() - 1) != q)
			return s;
		return s.substring(1, s.length() - 1).replace(q + "" + q, String.valueOf(q));
	}

	/** Trims s and turns every run of whitespace into one space. */
	public static String regularizeSpaces(String s)
	{
		return s.trim().replaceAll("\\s+", " ");
	}

	/**
	 * Multi-line input text, trimmed and with CR LF or CR line ends turned into LF; null when
	 * null or blank. Line breaks are kept so that "--" comments still end.
	 */
	public static String normalizeWhitespace(String s)
	{
		if (s == null || s.isBlank())
			return null;
		return s.trim().replaceAll("\\r\\n?", "\n");
	}

	/** "ACTIVE_SESSIONS" gives "Active Sessions". */
	public static String changeEnumNameToWords(String name)
	{
		return Arrays.stream(name.split("_+")).filter(w -> !w.isEmpty())
				.map(w -> w.substring(0, 1).toUpperCase() + w.substring(1).toLowerCase())
				.collect(Collectors.joining(" "));
	}

	/** "userName" or "user_name" gives "User Name". */
	public static String changeJavaNameToWords(String name)
	{
		String s = name.replaceAll("(?<=[\\p{Ll}\\p{Nd}])(?=\\p{Lu})", " ").replace('_', ' ').trim();
		return s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/** "MINIMUM_VALUE" gives "minimumValue". */
	public static String toCamelCase(String name)
	{
		String words = changeEnumNameToWords(name).replace(" ", "");
		return words.isEmpty() ? words : words.substring(0, 1).toLowerCase() + words.substring(1);
	}

	/**
	 * The text of a U&'...' or N'...' token. In U& text, \XXXX and \+XXXXXX are code points and
	 * \\ is a backslash; any other backslash is kept. Text without such a prefix is only unquoted.
	 */
	public static String convertUnicodeLiteral(String text)
	{
		if (text == null)
			return null;
		boolean unicode = text.regionMatches(true, 0, "U&'", 0, 3);
		if (!unicode && text.regionMatches(true, 0, "N'", 0, 2))
			return stripQuotes(text.substring(1));
		String s = stripQuotes(unicode ? text.substring(2) : text);
		if (!unicode)
			return s;
		StringBuilder buf = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int digits = c != '\\' ? 0 : s.startsWith("+", i + 1) ? 6 : 4;
			int start = i + 1 + (digits == 6 ? 1 : 0);
			if (digits > 0 && start + digits <= s.length() && s.substring(start, start + digits).matches("\\p{XDigit}+")) {
				buf.appendCodePoint(Integer.parseInt(s.substring(start, start + digits), 16));
				i = start + digits - 1;
			} else if (c == '\\' && s.startsWith("\\", i + 1)) {
				buf.append('\\');
				i++;
			} else
				buf.append(c);
		}
		return buf.toString();
	}

	/** Decodes the bytes of an X'4142' token in charset: "AB". */
	public static String convertHexLiteral(String text, Charset charset)
	{
		String hex = stripQuotes(text.substring(1));
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(bytes, charset);
	}

	/**
	 * An SQL literal for value. A plain '...' literal when unicode is false and charset (null
	 * meaning any) can hold every character; otherwise a U&'...' literal in which characters
	 * the charset (ASCII when null) cannot hold are \XXXX or \+XXXXXX escapes.
	 */
	public static String checkAndEscapeString(String value, Charset charset, boolean unicode)
	{
		CharsetEncoder encoder = (charset == null ? StandardCharsets.US_ASCII : charset).newEncoder();
		if (!unicode && (charset == null || encoder.canEncode(value)))
			return addQuotes(value);
		StringBuilder buf = new StringBuilder("U&'");
		value.codePoints().forEach(cp -> {
			String ch = new String(Character.toChars(cp));
			if (cp == '\\' || cp == '\'')
				buf.append(ch).append(ch);
			else if (encoder.canEncode(ch))
				buf.append(ch);
			else
				buf.append(cp > 0xFFFF ? String.format("\\+%06X", cp) : String.format("\\%04X", cp));
		});
		return buf.append('\'').toString();
	}

	/**
	 * A Boolean, a Number (non-zero is true) or text: true/yes/y/on/1 or false/no/n/off/0, in
	 * any case.
	 * @throws IllegalArgumentException for null or anything else.
	 */
	public static boolean getBooleanValue(Object value)
	{
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value != null) {
			switch (value.toString().trim().toLowerCase(Locale.ROOT)) {
				case "true": case "yes": case "y": case "on": case "1":
					return true;
				case "false": case "no": case "n": case "off": case "0":
					return false;
			}
		}
		throw new IllegalArgumentException("Not a boolean value: " + value);
	}

	/** The Charset for an Ingres charset name (enum or display form) or a Java name; null if unknown. */
	public static Charset lookupCharset(String name)
	{
		if (isNullOrEmpty(name))
			return null;
		IICharset iiCharset = IICharset.getCharsetFromName(name.trim());
		for (String candidate : new String[] { iiCharset == null ? null : iiCharset.getJavaName(), name.trim() }) {
			try {
				if (candidate != null)
					return Charset.forName(candidate);
			} catch (IllegalArgumentException ex) {
				// not a usable name; try the next one
			}
		}
		return null;
	}

	/**
	 * A Pivot row-map key for a column name: JSON path characters (. [ ] quotes and backslash)
	 * become '_', so JSON.get reads the key as one name. Empty gives "_".
	 */
	public static String getJSONForm(String name)
	{
		String key = name.replaceAll("[.\\[\\]'\"\\\\]", "_");
		return key.isEmpty() ? "_" : key;
	}

	/** s in double quotes when it holds whitespace and is not quoted already. */
	public static String doubleQuoteIfNeeded(String s)
	{
		if (s.startsWith("\"") || !s.matches("(?s).*\\s.*"))
			return s;
		return '"' + s + '"';
	}

	/**
	 * Escapes double quotes for the Windows command-line parser: each becomes \" and the
	 * backslashes right before it are doubled.
	 */
	public static String windowsEscapeForCmdLine(String s)
	{
		StringBuilder buf = new StringBuilder(s.length() + 8);
		int backslashes = 0;
		for (char c : s.toCharArray()) {
			if (c == '"')
				buf.append("\\".repeat(backslashes + 1));
			backslashes = c == '\\' ? backslashes + 1 : 0;
			buf.append(c);
		}
		return buf.toString();
	}

	/** Removes the escaping backslashes of a regex: "\\:\\:" gives "::". */
	public static String unescape(String s)
	{
		return s.replaceAll("\\\\(.)", "$1");
	}

	/** The number of line breaks (CR LF, CR or LF) in s. */
	public static int countNumberOfLines(String s)
	{
		return s.split("\\r\\n|\\r|\\n", -1).length - 1;
	}

	/**
	 * The index part of a qualified variable name: each index preceded by U+000E, so the name
	 * stays one Pivot binding key.
	 */
	public static String arrayToNameString(int[] indexes)
	{
		return arrayToNameString(Arrays.stream(indexes).boxed().toArray());
	}

	public static String arrayToNameString(Object[] keys)
	{
		StringBuilder buf = new StringBuilder();
		for (Object key : keys)
			buf.append(NAME_SEPARATOR).append(key);
		return buf.toString();
	}
}
