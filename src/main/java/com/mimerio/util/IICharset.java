package com.mimerio.util;

public enum IICharset
{
	ISO88591("ISO-8859-1"), /**< Latin1 -- ISO 8859/1 Latin1 */
	ISO88592("ISO-8859-2"), /**< Latin2 -- ISO 8859/2 Latin2 */
	ISO88595("ISO-8859-5"), /**< Cyrillic -- ISO 8859/5 Cyrillic */
	ISO88957("ISO-8859-7", "ISO88597"), /**< Greek -- ISO 8859/7 Greek */
	ISO88599("ISO-8859-9"), /**< Latin5 -- ISO 8859/9 Latin 5 */
	IS885915("ISO-8859-15"), /**< Latin9 -- ISO 8859/15 Latin 9 */
	IBMPC437("IBM437"), /**< IBM-PC multinational --  IBM PC codepage 437 */
	ELOT437, /**< Greek -- ELOT 437 */
	PC737, /**< PC Greek */
	SLAV852, /**< PC Slavic */
	IBMPC850("IBM850"), /**< IBM-PC multilingual --  IBM PC codepage 850 */
	CW, /**< Czech WIN */
	ALT, /**< Cyrillic ALT */
	PC857, /**< Turkish PC */
	WIN1250("WINDOWS-1250"), /**< Central European WIN */
	KOI8, /**< Russian */
	IBMPC866("IBM866"), /**< DOS Russian 866 */
	WIN1252("WINDOWS-1252"), /**< Latin1 or US English or International English WIN */
	INST1252, /**< Latin1 or US English or International English WIN HTML ISO 8859/1 */
	WIN1253("WINDOWS-1253"), /**<  Greek */
	ASCII, /**<  US ASCII and TCP ASCII */
	DECMULTI, /**<  DEC Multinational character set */
	HEBREW, /**<  Hebrew ISO 8859/8*/
	THAI, /**<  Thailand TIS620*/
	GREEK, /**<  Greek ISO 8859-7*/
	HPROMAN8, /**<  HP Roman 8*/
	ARABIC, /**<  Arabic ISO 8859-6*/
	WHEBREW, /**<  Windows Hebrew*/
	PCHEBREW, /**<  DOS (IBM PC) Hebrew*/
	WARABIC, /**<  Windows arabic*/
	DOSASMO, /**<  DOS ASMO arabic*/
	WTHAI, /**<  windows Thai*/
	CHINESES, /**<  Simplified Chinese GB2312*/
	CHINESET, /**<  Traditional Chinese Big5 */
	KOREAN, /**<  Korean */
	KANJIEUC, /**<  Japanese Kanji EUC */
	SHIFTJIS("SHIFT-JIS"), /**<  Japanese JIS Kanji */
	CHTBIG5, /**<  Traditional Chinese Big5 as taiwan defined */
	CHTEUC, /**<  Traditional Chinese EUC */
	CHTHP, /**<  Traditional Chinese HP */
	CSGBK, /**<  Simplified Chinese  Guobiao kuozhan codeset */
	CSGB2312, /**<  Simplified Chinese  Guobiao codeset */
	UTF8("UTF-8"), /* UTF-8 */
	UCS2("UTF-16"), /* UCS-2-L */
	UCS4("UTF-32"); /* UCS-4-L */

	/**
	 * The display string is the constructor argument when one is given, otherwise the enum name.
	 * charsetArg is the enum name unless given separately, so IBMPC850 shows "IBM850" but passes "IBMPC850".
	 */
	private String charsetDisplay;		// charset as displayed to user.
	private String charsetArg;				// charset to pass to IIapi

	public String getArg() {return charsetArg;}

	public String getDisplay() {return charsetDisplay;}

	/** Default, charsetArg is enum string, and is the same as charsetDisplay */
	IICharset() {charsetDisplay = charsetArg = super.toString();}

	/** If charsetDisplay is anything other than the enum string. */
	IICharset(String arg) {charsetDisplay = arg; charsetArg = super.toString();}

	/** If both charsetDisplay and charsetArg differ from the enum string. */
	IICharset(String display, String arg) {charsetDisplay = display; charsetArg = arg;}

	public String getJavaName()
	{
		// The lookup uses charsetArg, not the display string. For example, WIN1252 is looked up
		// as "WIN1252", not "WINDOWS-1252".
		return IICharsetMap.getJavaNameForIngresName(charsetArg);
	}

	/**
	 * Returns the display string, so for entries given a string, name() and toString() differ. For
	 * example, UTF8 prints as "UTF-8".
	 */
	@Override
	public String toString() {return charsetDisplay;}

	/**
	 * Return an IICharset enum from a name string.<br>
	 * The name string may be either :<br>
	 * <ol>
	 * <li> The display name of the charset (eg, "ISO-8859-1", "UTF-8", ...)
	 * <li> The name of the enum (eg, "IBMPC850", "INST1252", ...)
	 * </ol>
	 * 
	 * @param name The name of the charset to find.
	 * @return A matching IICharset, or null if name is null or unknown.
	 */
	public static IICharset getCharsetFromName(String name)
	{
		if (name == null)
			return null;

		// Matching ignores case and tries both forms for each entry, so "utf-8" and "Utf8" both
		// give UTF8. The first match in declaration order wins.
		for (IICharset charset : IICharset.values())
			if (name.equalsIgnoreCase(charset.charsetDisplay)
					|| name.equalsIgnoreCase(charset.charsetArg))
				return charset;

		return null;
	}
}
