package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.DateFormatter;

import java.util.Date;
import java.util.List;

/**
 * Class reponsible for formatting values to the RRULE format.
 */
public final class RecurrenceRuleFormatter
{

    /**
     * Format a {@link Recurrence} to a RRULE.
     *
     * @param recurrence Recurrence to be formatted.
     *
     * @return Value representing the RRULE.
     */
    @Nullable
    public static String buildRecurrenceRule(@NonNull Recurrence recurrence)
    {
        // FREQ is the only required part; a null or unsupported frequency makes the whole rule
        // null.
        final String frequency = frequencyToRule(recurrence.getFrequency());
        if (frequency == null)
        {
            // Invalid frequency, bail out.
            return null;
        }

        // Parts are appended in this fixed order as NAME=value; and null values are left out.
        // Example: weekly, interval 2, days [1, 3] gives "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;".
        final StringBuilder rrulBuilder = new StringBuilder();

        appendRulePart(rrulBuilder, "FREQ", frequency);
        appendRulePart(rrulBuilder, "UNTIL", formatDate(recurrence.getExpires()));
        // Interval defaults to 1 in Recurrence, so INTERVAL=1 is written unless the interval was
        // set to null.
        appendRulePart(rrulBuilder, "INTERVAL", recurrence.getInterval());
        appendRulePart(rrulBuilder, "BYDAY", formatDaysOfWeek(recurrence.getDaysOfWeek()));
        appendRulePart(rrulBuilder, "BYMONTHDAY", formatDaysOfMonth(recurrence.getDaysOfMonth()));
        appendRulePart(rrulBuilder, "BYYEARDAY", formatDaysOfYear(recurrence.getDaysOfYear()));
        appendRulePart(rrulBuilder, "BYMONTH", formatMonths(recurrence.getMonthsOfYear()));

        return rrulBuilder.toString();
    }

    @Nullable
    private static String frequencyToRule(String frequency)
    {
        if (frequency == null)
        {
            return null;
        }

        // Only the four lowercase values that Recurrence.setFrequency accepts map to a rule
        // frequency.
        switch (frequency)
        {
            case "daily":
                return "DAILY";

            case "weekly":
                return "WEEKLY";

            case "monthly":
                return "MONTHLY";

            case "yearly":
                return "YEARLY";

            default:
                return null;
        }
    }

    @Nullable
    private static String formatDate(Date date)
    {
        return date == null ? null : DateFormatter.format(date);
    }

    @Nullable
    private static String formatDaysOfWeek(List<Integer> daysInWeek)
    {
        if (daysInWeek == null || daysInWeek.isEmpty())
        {
            return null;
        }

        final StringBuilder daysBuilder = new StringBuilder();
        for (int day : daysInWeek)
        {
            daysBuilder.append(dayOfWeekCode(day)).append(",");
        }
        return daysBuilder.substring(0, daysBuilder.length() - 1);
    }

    /**
     * 0 is Sunday through 6 Saturday, the range setDaysOfWeek admits.
     */
    private static String dayOfWeekCode(int day)
    {
        switch (day)
        {
            case 0:
                return "SU";

            case 1:
                return "MO";

            case 2:
                return "TU";

            case 3:
                return "WE";

            case 4:
                return "TH";

            case 5:
                return "FR";

            case 6:
                return "SA";

            default:
                return null;
        }
    }

    @Nullable
    private static String formatDaysOfMonth(List<Integer> daysInMonth)
    {
        if (daysInMonth == null || daysInMonth.isEmpty())
        {
            return null;
        }

        final StringBuilder days = new StringBuilder();

        for (int day : daysInMonth)
        {
            days.append(toMonthDayIndex(day)).append(",");
        }

        return days.substring(0, days.length() - 1);
    }

    /**
     * Examples: 15 stays 15, 0 becomes -1, -30 becomes -31.
     */
    private static int toMonthDayIndex(int day)
    {
        /**
         * Starting Day Index:
         * - The input considers 0 as the last day of the month.
         * - iCal considers -1 as the last day of the month.
         * - Non-positive input values are therefore shifted by one.
         */
        return day > 0 ? day : day - 1;
    }

    @Nullable
    private static String formatDaysOfYear(List<Integer> daysInYear)
    {
        if (daysInYear == null || daysInYear.isEmpty())
        {
            return null;
        }

        final StringBuilder days = new StringBuilder();

        for (int day : daysInYear)
        {
            days.append(toYearDayIndex(day)).append(",");
        }

        return days.substring(0, days.length() - 1);
    }

    /**
     * Examples: 59 stays 59, 60 becomes 61, 365 becomes 366, 0 becomes -1, -304 becomes -305, -305
     * becomes -307.
     */
    private static int toYearDayIndex(int day)
    {
        /**
         * Starting Day Index:
         * - Non-positive input values count back from the end of the year (0 being the last day)
         *   and are shifted by one, with one more shift from -305 down.
         * - Positive input values from 60 on are shifted forward by one.
         */

        int index = day;

        if (day <= 0)
        {
            index = index - 1;

            if (day <= -305)
            {
                index = index - 1;
            }
        }
        else if (day >= 60)
        {
            index = index + 1;
        }

        return index;
    }

    @Nullable
    private static String formatMonths(List<Integer> months)
    {
        if (months == null || months.isEmpty())
        {
            return null;
        }

        final StringBuilder monthsBuilder = new StringBuilder();
        for (int month : months)
        {
            // Months are written unchanged, 1 to 12 as setMonthsOfYear admits.
            monthsBuilder.append(month).append(",");
        }

        return monthsBuilder.substring(0, monthsBuilder.length() - 1);
    }

    /**
     * Null means the part is absent; any other value is written through its toString.
     */
    private static StringBuilder appendRulePart(StringBuilder ruleBuilder, String name, Object value)
    {
        if (value == null)
        {
            return ruleBuilder;
        }

        return ruleBuilder.append(name).append("=").append(value).append(";");
    }
}
