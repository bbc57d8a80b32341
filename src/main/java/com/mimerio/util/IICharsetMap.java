package com.mimerio.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps Ingres character set names (the {@link IICharset} enum names) to Java charset names.
 */
public final class IICharsetMap
{
	private static final Map<String, String> JAVA_NAMES = new HashMap<String, String>();

	static {
		String[][] table = {
			{ "ISO88591", "ISO-8859-1" },
			{ "ISO88592", "ISO-8859-2" },
			{ "ISO88595", "ISO-8859-5" },
			{ "ISO88597", "ISO-8859-7" },
			{ "ISO88957", "ISO-8859-7" },	// the IICharset enum's spelling
			{ "ISO88599", "ISO-8859-9" },
			{ "IS885915", "ISO-8859-15" },
			{ "IBMPC437", "IBM437" },
			{ "ELOT437", "x-IBM737" },
			{ "PC737", "x-IBM737" },
			{ "SLAV852", "IBM852" },
			{ "IBMPC850", "IBM850" },
			{ "CW", "windows-1250" },
			{ "ALT", "IBM866" },
			{ "PC857", "IBM857" },
			{ "WIN1250", "windows-1250" },
			{ "KOI8", "KOI8-R" },
			{ "IBMPC866", "IBM866" },
			{ "WIN1252", "windows-1252" },
			{ "INST1252", "windows-1252" },
			{ "WIN1253", "windows-1253" },
			{ "ASCII", "US-ASCII" },
			{ "DECMULTI", "ISO-8859-1" },	// nearest Java charset
			{ "HEBREW", "ISO-8859-8" },
			{ "THAI", "TIS-620" },
			{ "GREEK", "ISO-8859-7" },
			{ "ARABIC", "ISO-8859-6" },
			{ "WHEBREW", "windows-1255" },
			{ "PCHEBREW", "IBM862" },
			{ "WARABIC", "windows-1256" },
			{ "DOSASMO", "IBM864" },
			{ "WTHAI", "x-windows-874" },
			{ "CHINESES", "GB2312" },
			{ "CHINESET", "Big5" },
			{ "KOREAN", "EUC-KR" },
			{ "KANJIEUC", "EUC-JP" },
			{ "SHIFTJIS", "Shift_JIS" },
			{ "CHTBIG5", "Big5" },
			{ "CHTEUC", "x-EUC-TW" },
			{ "CSGBK", "GBK" },
			{ "CSGB2312", "GB2312" },
			{ "UTF8", "UTF-8" },
			{ "UCS2", "UTF-16LE" },
			{ "UCS4", "UTF-32LE" },
		};
		for (String[] entry : table) {
			JAVA_NAMES.put(entry[0], entry[1]);
		}
	}

	private IICharsetMap()
	{
	}

	/**
	 * @param ingresName An Ingres character set name, case ignored (e.g. "WIN1252").
	 * @return The Java charset name (e.g. "windows-1252"), or <code>ingresName</code> itself when it
	 *         has none (HPROMAN8, CHTHP, or a name that is already a Java name).
	 */
	public static String getJavaNameForIngresName(String ingresName)
	{
		String javaName = JAVA_NAMES.get(ingresName.trim().toUpperCase(Locale.ROOT));
		return (javaName == null) ? ingresName : javaName;
	}
}
