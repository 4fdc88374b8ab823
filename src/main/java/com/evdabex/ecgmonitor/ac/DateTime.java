/*
 * Formats the current time, or a given Calendar, as ISO 8601 with milliseconds and a colon in the
 * zone offset.
 */
package com.evdabex.ecgmonitor.ac;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Formats date/time values in ISO format with millisecond precision.
 *
 */
public class DateTime {

    // e.g. "2014-12-18T16:10:25.019-0800"
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    public static String getDateTimeString() {
        return getDateTimeString(GregorianCalendar.getInstance(Locale.US));
    }

    public static String getDateTimeString(Calendar c) {
        Date date = c.getTime();
        String str = dateFormat.format(date);
        // The first 26 characters end after the offset's hours, so "…25.019-0800" becomes
        // "…25.019-08:00".
        return str.substring(0, 26) + ":" + str.substring(26);
    }

}
