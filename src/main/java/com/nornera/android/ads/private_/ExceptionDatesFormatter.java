package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.DateFormatter;

import java.util.Date;

/**
 * Exception dates are not part of the RRULE built by RecurrenceRuleFormatter; they are formatted
 * here.
 */
public class ExceptionDatesFormatter
{
    /**
     * Formats the exception dates as a comma separated list, or returns null if there are none.
     */
    @Nullable
    public static String formatExceptionDates(@NonNull Recurrence recurrence)
    {
        if (recurrence.getExceptionDates() != null && !recurrence.getExceptionDates().isEmpty())
        {
            StringBuilder exceptionDates = new StringBuilder();
            for (Date exceptionDate : recurrence.getExceptionDates())
            {
                // Commas separate the dates, so two dates give "d1,d2".
                exceptionDates.append(DateFormatter.format(exceptionDate)).append(",");
            }
            return exceptionDates.substring(0, exceptionDates.length() - 1);
        }

        return null;
    }
}
