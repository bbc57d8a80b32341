package com.mimerio.util;

/**
 * Utilities for Ingres Installation ID and Port IDs.
 */
public class IngresPort
{
    // Port numbers of the boundary IDs of the valid ranges.
    // IDs with offsets 0-7 map to the lower range, offsets 8-15 to the upper one.
    private static final int AA0 = 16904;
    /**
     * Z0-Z97 lies above ZZ7 because the digits '0'-'9' encode as 48-57 and the letters as 1-26.
     * For example, Z0 = 16384 + 26*512 + 48*8 = 30080.
     */
    private static final int ZZ7 = 29911;
    private static final int Z0 = 30080;
    private static final int Z97 = 30159;
    private static final int Z08 = 46464;
    private static final int Z915 = 46543;
    /**
     * Same layout with base 32768, e.g. AA8 = 32768 + 512 + 8 + 0 = 33288.
     */
    private static final int AA8 = 33288;
    private static final int ZZ15 = 46295;

    /**
     * Convert a textual port into an integer.
     * @param input the string
     * @return an integer between 16384 and 49151
     */
    public static int fromPortString(String input)
    {
        if (CharUtil.isNullOrEmpty(input) || input.length() < 2) {
            throw new IllegalArgumentException(Intl.getString("util#port.nullOrEmpty"));
        }
        char x = Character.toUpperCase(input.charAt(0));
        char y = Character.toUpperCase(input.charAt(1));
        int z = 0;
        if (input.length() > 2) {
            // Everything after the second character is the offset. The value may be 0-15, e.g.
            // "II15" gives 15.
            z = Integer.valueOf(input.substring(2));
        }
        if (z > 15) {
            throw new IllegalArgumentException(Intl.formatString("util#port.badOffset", z));
        }
        int addr;
        // Offsets 8-15 map to the upper part
        if (z > 7) {
            addr = 32768;
        }
        else {
            addr = 16384;
        }
        // Low 5 bits of the first char, low 6 bits of the second char,
        // and the low 3 bits of the offset.
        addr += ( (x&0x1f) * 512 ) + ( (y&0x3f) *   8 ) + ( (z&0x7) );
        return addr;
    }

    /**
     * Convert an integer port into a textual one.
     * @param port the numeric port
     * @return the textual form
     */
    public static String toPortString(int port)
    {
        int scale;
        int portoffset;
        // Only ports within the known ranges are allowed; ports in the
        // upper ranges carry an offset of 8.
        if ((port >= AA0) && (port <= ZZ7)) {
            // Min/max port number for this range
            portoffset = 0;
        }
        else if ((port >= AA8) && (port <= ZZ15)) {
            portoffset = 8;
        }
        else if ((port >= Z0) && (port <= Z97)) {
            // Min/max port number for this range
            portoffset = 0;
        }
        else if ((port >= Z08) && (port <= Z915)) {
            portoffset = 8;
        }
        else {
            throw new IllegalArgumentException(Intl.formatString("util#port.outOfRange", port));
        }
        scale = 512;
        // The mask keeps bits 9-13, the first letter's index 1-26. For 21071, (21071 & 15872) /
        // 512 = 9, which is 'I'.
        int x = ((port & (31 * scale)) / scale) - 1 + 65;
        scale /= 64;
        int y = (port & (63 * scale)) / scale;
        // If it's above 26, it's a 0-9 digit.
        if (y > 26) {
            y += 0;
        }
        else {
            y = y - 1 + 65;
        }
        // z is the last three bits of port plus the range offset.
        int z = (port & 7) + portoffset;
        // Check the chars are in range.
        // y can be 0-9A-Z.
        if ( (x < 65) || (x > 90) || (y < 48) || ((y > 57)&&(y < 65)) || (y > 90) ) {
            throw new IllegalArgumentException(Intl.formatString("util#port.badInstallID", port));
        }

        String result;
        // For a port value ending in zero, leave off the trailing 0.
        if (z == 0) {
            result = String.format("%1$c%2$c", (char)x, (char)y);
        }
        // Single digit
        else if (z < 10) {
            result = String.format("%1$c%2$c%3$1d", (char)x, (char)y, z);
        }
        // Double digit!
        else {
            result = String.format("%1$c%2$c%3$2d", (char)x, (char)y, z);
        }
        return result;
    }
}
