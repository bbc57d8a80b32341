/*
 * Maps each Ingres time zone name to a Java zone ID, and resolves each ZoneId once per constant
 * when the enum loads. Lookups by Ingres name go through fromIngresName, which reads a map filled
 * from values() in the static block. getZoneId or getTimeZone then give the Java zone for that
 * name.
 */
package com.mimerio.util;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static list of Ingres Timezones.
 */
public enum IITimeZone
{
    /**
     * The first argument is the Ingres name used as the lookup key; the second is the Java zone ID
     * passed to ZoneId.of.
     */
    AUSTRALIA_LHI("AUSTRALIA-LHI", "Australia/LHI"),
    AUSTRALIA_NORTH("AUSTRALIA-NORTH", "Australia/North"),
    AUSTRALIA_NSW("AUSTRALIA-NSW", "Australia/NSW"),
    AUSTRALIA_QUEENSLAND("AUSTRALIA-QUEENSLAND", "Australia/Queensland"),
    AUSTRALIA_SOUTH("AUSTRALIA-SOUTH", "Australia/South"),
    AUSTRALIA_TASMANIA("AUSTRALIA-TASMANIA", "Australia/Tasmania"),
    AUSTRALIA_VICTORIA("AUSTRALIA-VICTORIA", "Australia/Victoria"),
    AUSTRALIA_WEST("AUSTRALIA-WEST", "Australia/West"),
    AUSTRALIA_YANCO("AUSTRALIA-YANCO", "Australia/Yancowinna"),
    BRAZIL_ACRE("BRAZIL-ACRE", "Brazil/Acre"),
    BRAZIL_DENORONHA("BRAZIL-DENORONHA", "Brazil/DeNoronha"),
    BRAZIL_EAST("BRAZIL-EAST", "Brazil/East"),
    BRAZIL_WEST("BRAZIL-WEST", "Brazil/West"),
    CANADA_ATLANTIC("CANADA-ATLANTIC", "Canada/Atlantic"),
    CANADA_NEWFOUNDLAND("CANADA-NEWFOUNDLAND", "Canada/Newfoundland"),
    CANADA_YUKON("CANADA-YUKON", "Canada/Yukon"),
    CHILE_CONTINENTAL("CHILE-CONTINENTAL", "Chile/Continental"),
    CHILE_EASTER_ISLAND("CHILE-EASTER-ISLAND", "Chile/EasterIsland"),
    EGYPT("EGYPT", "Africa/Cairo"),
    EUROPE_CENTRAL("EUROPE-CENTRAL", "Europe/Berlin"),
    EUROPE_EASTERN("EUROPE-EASTERN", "Europe/Kaliningrad"),
    EUROPE_WESTERN("EUROPE-WESTERN", "Europe/Lisbon"),
    FIJI("FIJI", "Pacific/Fiji"),
    FRANCE("FRANCE", "Europe/Paris"),
    GMT("GMT", "GMT"),
    /**
     * The sign in the Ingres names is the reverse of the Java IDs: "GMT-1" gives GMT-01:00, while
     * "GMT1", with no plus sign, gives GMT+01:00.
     */
    GMT_1("GMT-1", "GMT-01:00"),
    GMT_2("GMT-2", "GMT-02:00"),
    /**
     * Half-hour zones spell out the half, so "GMT-2-AND-HALF" becomes the offset GMT-02:30.
     */
    GMT_2_AND_HALF("GMT-2-AND-HALF", "GMT-02:30"),
    GMT_3("GMT-3", "GMT-03:00"),
    GMT_3_AND_HALF("GMT-3-AND-HALF", "GMT-03:30"),
    GMT_4("GMT-4", "GMT-04:00"),
    GMT_5("GMT-5", "GMT-05:00"),
    GMT_6("GMT-6", "GMT-06:00"),
    GMT_7("GMT-7", "GMT-07:00"),
    GMT_8("GMT-8", "GMT-08:00"),
    GMT_9("GMT-9", "GMT-09:00"),
    GMT_10("GMT-10", "GMT-10:00"),
    GMT_11("GMT-11", "GMT-11:00"),
    GMT_12("GMT-12", "GMT-12:00"),
    GMT1("GMT1", "GMT+01:00"),
    GMT2("GMT2", "GMT+02:00"),
    GMT3("GMT3", "GMT+03:00"),
    GMT3_AND_HALF("GMT3-AND-HALF", "GMT+03:30"),
    GMT4("GMT4", "GMT+04:00"),
    GMT5("GMT5", "GMT+05:00"),
    GMT5_AND_HALF("GMT5-AND-HALF", "GMT+05:30"),
    GMT6("GMT6", "GMT+06:00"),
    GMT7("GMT7", "GMT+07:00"),
    GMT8("GMT8", "GMT+08:00"),
    GMT9("GMT9", "GMT+09:00"),
    GMT9_AND_HALF("GMT9-AND-HALF", "GMT+09:30"),
    GMT10("GMT10", "GMT+10:00"),
    GMT10_AND_HALF("GMT10-AND-HALF", "GMT+10:30"),
    GMT11("GMT11", "GMT+11:00"),
    GMT12("GMT12", "GMT+12:00"),
    GMT13("GMT13", "GMT+13:00"),
    HONG_KONG("HONG-KONG", "Asia/Hong_Kong"),
    INDIA("INDIA", "Asia/Calcutta"),
    INDONESIA_CENTRAL("INDONESIA-CENTRAL", "Asia/Makassar"),
    INDONESIA_EAST("INDONESIA-EAST", "Asia/Jayapura"),
    INDONESIA_WEST("INDONESIA-WEST", "Asia/Jakarta"),
    IRAN("IRAN", "Asia/Tehran"),
    IRELAND("IRELAND", "Europe/Dublin"),
    ISRAEL("ISRAEL", "Asia/Jerusalem"),
    JAPAN("JAPAN", "Asia/Tokyo"),
    KOREA("KOREA", "Asia/Seoul"),
    KUWAIT("KUWAIT", "Asia/Kuwait"),
    MALAYSIA("MALAYSIA", "Asia/Kuala_Lumpur"),
    MEXICO_BAJANORTE("MEXICO-BAJANORTE", "Mexico/BajaNorte"),
    MEXICO_BAJASUR("MEXICO-BAJASUR", "Mexico/BajaSur"),
    MEXICO_GENERAL("MEXICO-GENERAL", "Mexico/General"),
    /**
     * Two Ingres names may share one Java zone: MOSCOW-1 and EUROPE-EASTERN both resolve to
     * Europe/Kaliningrad. Only the Ingres names must be distinct, since they are the map keys.
     */
    MOSCOW_1("MOSCOW-1", "Europe/Kaliningrad"),
    MOSCOW("MOSCOW", "Europe/Moscow"),
    MOSCOW1("MOSCOW1", "Europe/Samara"),
    MOSCOW2("MOSCOW2", "Asia/Yekaterinburg"),
    MOSCOW3("MOSCOW3", "Asia/Omsk"),
    MOSCOW4("MOSCOW4", "Asia/Krasnoyarsk"),
    MOSCOW5("MOSCOW5", "Asia/Irkutsk"),
    MOSCOW6("MOSCOW6", "Asia/Yakutsk"),
    MOSCOW7("MOSCOW7", "Asia/Vladivostok"),
    MOSCOW8("MOSCOW8", "Asia/Srednekolymsk"),
    MOSCOW9("MOSCOW9", "Asia/Kamchatka"),
    NA_CENTRAL("NA-CENTRAL", "America/Chicago"),
    NA_EASTERN("NA-EASTERN", "America/New_York"),
    NA_MOUNTAIN("NA-MOUNTAIN", "America/Denver"),
    NA_PACIFIC("NA-PACIFIC", "America/Los_Angeles"),
    NEW_ZEALAND_CHATHAM("NEW-ZEALAND-CHATHAM", "Pacific/Chatham"),
    NEW_ZEALAND("NEW-ZEALAND", "Pacific/Auckland"),
    PAKISTAN("PAKISTAN", "Asia/Karachi"),
    PHILIPPINES("PHILIPPINES", "Asia/Manila"),
    POLAND("POLAND", "Europe/Warsaw"),
    PRC("PRC", "Asia/Shanghai"),
    ROC("ROC", "Asia/Taipei"),
    SAUDI_ARABIA("SAUDI-ARABIA", "Asia/Riyadh"),
    SINGAPORE("SINGAPORE", "Asia/Singapore"),
    THAILAND("THAILAND", "Asia/Bangkok"),
    TURKEY("TURKEY", "Asia/Istanbul"),
    UNITED_KINGDOM("UNITED-KINGDOM", "Europe/London"),
    US_ALASKA("US-ALASKA", "America/Anchorage"),
    US_HAWAII("US-HAWAII", "Pacific/Honolulu"),
    VIETNAM("VIETNAM", "Asia/Ho_Chi_Minh");

    public String getIngresName()
    {
        return ingresName;
    }

    public String getJavaName()
    {
        return javaName;
    }

    public ZoneId getZoneId()
    {
        return zoneId;
    }

    public TimeZone getTimeZone()
    {
        // A new TimeZone is built from the cached ZoneId on each call.
        return TimeZone.getTimeZone(zoneId);
    }

    public static IITimeZone fromIngresName(String ingresName)
    {
        // The key is upper-cased first, so "gmt5-and-half" finds GMT5_AND_HALF and GMT+05:30. A
        // null name throws NullPointerException here rather than the message below.
        IITimeZone z = ingresNameToZone.get(ingresName.toUpperCase());
        // An unknown name fails with an IllegalArgumentException that carries the name as passed
        // in, not the upper-cased form.
        if (z == null) {
            throw new IllegalArgumentException(Intl.formatString("util#timezone.unknownIngresZone", ingresName));
        }
        return z;
    }

    IITimeZone(String ingresName, String javaName)
    {
        this.ingresName = ingresName;
        this.javaName = javaName;
        // ZoneId.of runs while the enum class initialises, so an ID it does not accept stops the
        // whole enum from loading, not only that constant.
        zoneId = ZoneId.of(javaName);
    }

    private String ingresName;
    private String javaName;
    private ZoneId zoneId;
    
    /**
     * Filled only in the static block. The constants are constructed before that block runs, so
     * the constructor cannot use this map.
     */
    static final Map<String,IITimeZone> ingresNameToZone;
    static {
        ingresNameToZone = new HashMap<>();
        for (IITimeZone z : IITimeZone.values()) {
            // Keys are the Ingres names exactly as declared, all in upper case, which matches the
            // upper-casing in fromIngresName. A repeated name would replace the earlier entry.
            ingresNameToZone.put(z.ingresName, z);
        }
    }

}
