package com.nornera.android.core.private_;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date format of the dates an ad sends, such as calendar event dates.
 */
public final class DateFormats
{
    private DateFormats()
    {
    }

    /**
     * A new "yyyy-MM-dd" format on each call, since SimpleDateFormat is not thread-safe. Parsing
     * ignores trailing text, so ISO date-times are read as their date.
     */
    public static SimpleDateFormat getDefault()
    {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }
}
