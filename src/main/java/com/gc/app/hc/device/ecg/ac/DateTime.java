/*
 * Builds ISO 8601-style timestamps with a colon in the zone offset, either for the current time or
 * for a given Calendar.
 */
package com.gc.app.hc.device.ecg.ac;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTime {
    /* Creating a static simple date time format */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    public static String getDateTimeString()
    {
        return getDateTimeString(GregorianCalendar.getInstance(Locale.US));
    }

    public static String getDateTimeString(Calendar calendar)
    {
        Date date = calendar.getTime();
        String dateTimeUncorrected = dateFormat.format(date);
        // Z yields an offset such as +0800 as the last five of 28 characters. Splitting at 26
        // turns it into +08:00.
        return dateTimeUncorrected.substring(0, 26) + ":" + dateTimeUncorrected.substring(26);

    }
}
