/*
 * Turns numeric error codes into readable strings such as "E_QE0010". The high 16 bits of a code
 * pick a two-letter facility name from facilityMap, and the low 16 bits are printed as four hex
 * digits. The message type picks the prefix letter. getCode and getFacility expose the name-number
 * mapping in both directions.
 */
package com.mimerio.util;

import com.mimerio.IIapi;

public class IIErrorCode
{
	/**
	 * Message types passed to toString; only II_GE_WARNING and II_GE_MESSAGE change the prefix
	 * letter.
	 */
	public static final int II_GE_TOOLSAPI = 0;
	public static final int II_GE_ERROR = 1;
	public static final int II_GE_WARNING = 2;
	public static final int II_GE_MESSAGE = 3;
	public static final int II_GE_XAERR = 4;

	/**
	 * Keys are facility names and values are facility numbers, and each number appears once.
	 * getCode looks up a name by number and getFacility looks up a number by name.
	 */
	@SuppressWarnings("serial")
	private static final BidiMap<String, Integer> facilityMap = new BidiMap<String, Integer>()
	{
		{
			put("US", 0);
			put("CL", 1);
			put("AD", 2);
			put("DM", 3);
			put("OP", 4);
			put("PS", 5);
			put("QE", 6);
			put("QS", 7);
			put("RD", 8);
			put("SC", 9);
			put("UL", 10);
			put("DU", 11);
			put("GC", 12);
			put("RQ", 13);
			put("TP", 14);
			put("GW", 15);
			put("SX", 16);
			put("VW", 20);
			put("AF", 32);
			put("FM", 33);
			put("UI", 34);
			put("AB", 40);
			put("AR", 41);
			put("AS", 42);
			put("CA", 44);
			put("AM", 45);
			put("OR", 47);
			put("IB", 48);
			put("IT", 49);
			put("O2", 52);
			put("OS", 53);
			put("FC", 54);
			put("FD", 55);
			put("FR", 57);
			put("TB", 58);
			put("FV", 60);
			put("FT", 61);
			put("GT", 62);
			put("LS", 63);
			put("TD", 66);
			put("VT", 67);
			put("GP", 69);
			put("GR", 72);
			put("RG", 75);
			put("VG", 76);
			put("CD", 78);
			put("CF", 79);
			put("DE", 80);
			put("IC", 83);
			put("IM", 84);
			put("PF", 87);
			put("TU", 88);
			put("UD", 89);
			put("XF", 90);
			put("QF", 91);
			put("RC", 92);
			put("RF", 93);
			put("RW", 94);
			put("SR", 96);
			put("MF", 97);
			put("MO", 98);
			put("QR", 99);
			put("DF", 100);
			put("WS", 101);
			put("QG", 134);
			put("OO", 135);
			put("UF", 136);
			put("UG", 137);
			put("VF", 139);
			put("EQ", 140);
			put("E0", 141);
			put("E1", 142);
			put("E2", 143);
			put("E3", 144);
			put("E4", 145);
			put("E5", 146);
			put("E6", 147);
			put("LQ", 151);
			put("LC", 152);
			put("C6", 160);
			put("FE", 161);
			put("DC", 162);
			put("VQ", 169);
			put("CG", 170);
			put("FG", 173);
			put("AI", 174);
			put("A6", 175);
			put("TL", 178);
			put("M1", 179);
			put("MC", 180);
			put("FI", 181);
			put("CU", 182);
			put("AC", 183);
			put("CO", 184);
			put("MT", 185);
			put("OM", 189);
			put("DO", 191);
			put("PW", 192);
			put("XO", 193);
			put("WN", 194);
			put("WE", 195);
			put("SM", 197);
			put("SE", 199);
			put("EO", 200);
			put("AP", 201);
			put("GU", 202);
			put("GX", 203);
			put("DD", 205);
			put("WR", 206);
			put("WM", 207);
			put("WF", 209);
			put("WT", 210);
			put("W4", 211);
			put("ST", 212);
			put("GL", 213);
			put("CX", 215);
			put("G4", 216);
			put("IE", 217);
			put("WC", 220);
			put("WB", 225);
			put("WA", 226);
			put("DG", 229);
			put("RP", 230);
			put("RS", 231);
			put("RM", 232);
			put("VS", 233);
			put("SW", 234);
			put("OD", 235);
			put("RE", 236);
			put("JD", 237);
			put("XM", 238);
			put("EX", 257);
			put("RX", 258);
			put("SY", 259);
			put("SQ", 260);
			put("RI", 261);
			put("DA", 262);
			put("OL", 263);
			put("WU", 264);
			put("SV", 265);
			put("TA", 266);
		}
	};

	public static String getCode(int facility)
	{
		return facilityMap.getKey(facility);
	}

	public static int getFacility(String code)
	{
		return facilityMap.get(code).intValue();
	}

	public static String toString(int type, int code)
	{
		// Error, tools-API, XA and any unlisted type all keep "E".
		String prefix = "E";

		switch (type)
		{
		case II_GE_WARNING:
			prefix = "W";
			break;
		case II_GE_MESSAGE:
			prefix = "M";
			break;
		}

		// The arithmetic shift keeps only the facility part. For example, 0x00060010 >> 16 = 6,
		// which maps to "QE".
		String msg = getCode(code >> 16);

		// For an unlisted facility, such as 17 from 0x00110001, the whole code is printed as eight
		// hex digits, giving "E_00110001".
		if (msg == null)
			return String.format("%1$s_%2$08X", prefix, code);

		// Continuing the example, 0x00060010 & 0xFFFF = 0x10, so an error type gives "E_QE0010".
		return String.format("%1$s_%2$s%3$04X", prefix, msg, code & 0xFFFF);
	}

	public static String toString(IIapi.Exception iae)
	{
		return toString(iae.getType(), iae.getCode());
	}
}
