/*
 * Maps each DBMS timezone clause of a date/time type to an enum constant, and parses clause text
 * back to a constant by matching its normalized form against the stored display names.
 */
package com.mimerio.object;

import com.mimerio.exception.DataTypeFormatException;
import com.mimerio.util.CharUtil;

/**
 * The possible DBMS specifications for the timezone of
 * date/time datatypes.
 */
public enum TimeZoneSpec
{
    WITH_TIME_ZONE("with time zone"),
    WITHOUT_TIME_ZONE("without time zone"),
    WITH_LOCAL_TIME_ZONE("with local time zone");

    private String displayName;

    private TimeZoneSpec(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * The display name returned here is also the key that find matches against.
     */
    public String toString()
    {
        return displayName;
    }

    public static TimeZoneSpec find(String value)
    {
        // Lowercasing lets text such as "WITH TIME ZONE" match WITH_TIME_ZONE.
        value = CharUtil.regularizeSpaces(value).toLowerCase();
        for (TimeZoneSpec tz : values())
            if (tz.displayName.equals(value))
                return tz;
        // The exception receives the normalized, lowercased text rather than the caller's original
        // string.
        throw new DataTypeFormatException("object#timezone.unknownSpec", value);
    }
}
