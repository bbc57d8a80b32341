package com.mimerio.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	/**
	 * "ppd" pads the day of month with a space to two characters, so day 5 reads " 5". Locale.US
	 * keeps day and month names English whatever the default locale is.
	 */
	public static String INGRES_DATE_FORMAT = "EEE MMM ppd HH:mm:ss uuuu";
	public static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern(INGRES_DATE_FORMAT, Locale.US);
	/**
	 * Captured once at class load, so later changes to the JVM default time zone are not seen
	 * here.
	 */
	public static TimeZone DEFAULT_TIMEZONE = TimeZone.getDefault();

	/**
	 * Convert a date/time String as returned by Ingres to an Instant value.
	 * The String will be obeyed but the time zone of the argument or the default
	 * time zone will be attached according to the tz argument.
	 * @param timestr The date/time String to parse
	 * @param tz TimeZone to use or null to use the default one
	 * @return Instant value corresponding to the date/time String
	 * @throws DateTimeParseException On parsing failure
	 */
	public static Instant convertFromString(String timestr, TimeZone tz) throws DateTimeParseException
	{
		TimeZone timeZone;

		if(tz == null)
			timeZone = DEFAULT_TIMEZONE;
		else
			timeZone = tz;
		ZoneId zoneId = timeZone.toZoneId();
		// The string carries no zone, so the parsed local time takes its offset from the chosen
		// zone. In a daylight-saving overlap atZone picks the earlier offset, and in a gap it
		// shifts forward.
		LocalDateTime dateTime = LocalDateTime.parse(timestr, FORMATTER);
		ZonedDateTime zoneTime = dateTime.atZone(zoneId);
		return zoneTime.toInstant();
	}

	/**
	 * Convert a date/time String as returned by Ingres to an Instant value.
	 * The String will be obeyed but the time zone of the default time zone
	 * will be attached in order to store it.
	 * @param timestr The date/time String to parse
	 * @return Instant value corresponding to the date/time String
	 * @throws DateTimeParseException On parsing failure
	 */
	public static Instant convertFromString(String timestr) {
		return convertFromString(timestr, null);
	}
}
