package com.nornera.android.core.private_;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes dates in the RFC 5545 form that calendar recurrence rules and exception dates expect.
 */
public final class DateFormatter
{
    private DateFormatter()
    {
    }

    /**
     * The date as a UTC date-time, "yyyyMMdd'T'HHmmss'Z'".
     */
    public static String format(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
