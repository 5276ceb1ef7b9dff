package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.DateFormats;
import com.nornera.android.core.util.TypeConverter;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The Recurrence object contains all the recurrence rules to be applied on an event and its values
 * will only be valid when the {@link #frequency} value is not null.
 */
public class Recurrence
{
    /**
     * Null means the recurrence does not expire; otherwise it is written as UNTIL.
     */
    @Nullable
    private Date expires;

    /**
     * Null means no recurrence; RecurrenceRuleFormatter then builds no rule at all.
     */
    @Nullable
    private String frequency;

    /**
     * Defaults to 1, so a map without an "interval" key keeps 1. fromMap replaces it whenever the
     * key is present, whatever its value.
     */
    @Nullable
    private Integer interval = 1;

    /**
     * Not part of the RRULE; ExceptionDatesFormatter formats these on their own.
     */
    @Nullable
    private List<Date> exceptionDates;

    @Nullable
    private List<Integer> daysOfWeek;

    @Nullable
    private List<Integer> daysOfMonth;

    @Nullable
    private List<Integer> daysOfYear;

    /**
     * Filled from the map key "weeksInMonth" and limited to -3..4; it takes part in equals and
     * hashCode.
     */
    @Nullable
    private List<Integer> weeksOfMonth;

    @Nullable
    private List<Integer> monthsOfYear;

    /**
     * expires and exceptionDates are read whatever the frequency. The day, week and month lists
     * are read only for the frequency that uses them: daysInWeek for weekly, daysInMonth and
     * weeksInMonth for monthly, daysInYear and monthsInYear for yearly. List keys for any other
     * frequency are ignored.
     */
    static Recurrence fromMap(@NonNull Map<String, Object> map)
    {
        Recurrence recurrence = new Recurrence();

        if (map.containsKey("interval"))
        {
            recurrence.setInterval(TypeConverter.toInteger(map.get("interval")));
        }

        recurrence.setExpires(TypeConverter.toDate(map.get("expires"), DateFormats.getDefault()));
        recurrence.setExceptionDates(TypeConverter.toDateList(map.get("exceptionDates"), DateFormats.getDefault()));

        String frequency = TypeConverter.toStringValue(map.get("frequency"));
        if (frequency != null)
        {
            // Validated before the switch, so an unsupported frequency throws
            // InvalidParameterException here and the default branch is only reached for "daily".
            recurrence.setFrequency(frequency);

            switch (frequency)
            {
                case "weekly":
                {
                    recurrence.setDaysOfWeek(TypeConverter.toIntegerList(map.get("daysInWeek")));
                    break;
                }

                case "monthly":
                {
                    recurrence.setDaysOfMonth(TypeConverter.toIntegerList(map.get("daysInMonth")));
                    recurrence.setWeeksOfMonth(TypeConverter.toIntegerList(map.get("weeksInMonth")));

                    break;
                }

                case "yearly":
                {
                    recurrence.setDaysOfYear(TypeConverter.toIntegerList(map.get("daysInYear")));
                    recurrence.setMonthsOfYear(TypeConverter.toIntegerList(map.get("monthsInYear")));
                    break;
                }

                // "daily" uses no day, week or month lists.
                default:
                    break;
            }
        }

        return recurrence;
    }

    /**
     * Get the date when the recurring event expires. The return of this is{@code null} to when the
     * event does not expire.
     *
     * @return {@link #expires}
     */
    public Date getExpires()
    {
        return expires;
    }

    /**
     * Set the date when the recurring event expires.
     *
     * @param expires Expiration date for the recurring event
     */
    public void setExpires(Date expires)
    {
        this.expires = expires;
    }

    /**
     * Get the frequency set for this event.
     *
     * @return {@link #frequency}
     */
    public String getFrequency()
    {
        return frequency;
    }

    /**
     * Set the frequency for that event. Supported values are 'daily', 'weekly', 'monthly' and
     * 'yearly'.
     *
     * @param frequency Frequency for the recurring event
     */
    public void setFrequency(@Nullable String frequency)
    {
        // Case-sensitive; the four values are the ones RecurrenceRuleFormatter maps to a rule
        // frequency. Null is accepted and clears the frequency.
        if (frequency != null && !(frequency.equals("daily") || frequency.equals("weekly") || frequency.equals(
                "monthly") || frequency.equals("yearly")))
        {
            throw new InvalidParameterException("Invalid parameter: " + frequency + ". Expected values: 'daily', 'weekly', 'monthly' or 'yearly'.");
        }

        this.frequency = frequency;
    }

    /**
     * Get an Integer who indicates the interval between two consecutive recurring occurrences of an
     * event. Default value is 1.
     * <p>
     * <b>Example:</b> When you set a weekly recurrence and days of the week are 1 and 3 (Monday and
     * Wednesday) with an interval of 1, this event happens every week on Monday and
     * Wednesday. If the interval is set to 2 (every 2 weeks), it will happen every two weeks on
     * Monday and Wednesday.
     *
     * @return {@link #interval}
     */
    public Integer getInterval()
    {
        return interval;
    }

    /**
     * Set the interval (every how many times the repetition occurs).
     *
     * @param interval Interval for the recurring event
     */
    public void setInterval(Integer interval)
    {
        // No range check: any value is stored, and a null interval drops INTERVAL from the rule.
        this.interval = interval;
    }

    /**
     * Get the list of exception dates.
     *
     * @return {@link #exceptionDates}
     */
    public List<Date> getExceptionDates()
    {
        return exceptionDates;
    }

    /**
     * Set the list of exception dates
     *
     * @param exceptionDates List of exception dates
     */
    public void setExceptionDates(List<Date> exceptionDates)
    {
        // No validation; a null or empty list produces no formatted exception dates.
        this.exceptionDates = exceptionDates;
    }

    /**
     * Get an List of Integers with the days of the week that have the event recurrence. The numeric
     * values used for the day of the week are:
     * <ul>
     * <li>0 => Sunday</li>
     * <li>1 => Monday</li>
     * <li>2 => Tuesday</li>
     * <li>3 => Wednesday</li>
     * <li>4 => Thursday</li>
     * <li>5 => Friday</li>
     * <li>6 => Saturday</li>
     * </ul>
     *
     * @return {@link #daysOfWeek}
     */
    public List<Integer> getDaysOfWeek()
    {
        return daysOfWeek;
    }

    /**
     * Set the days of the week that have the recurring event. The available values to set are the
     * numeric values corresponding to the days of the week as the {@link #getDaysOfWeek()} method.
     * Values outside of [0..6] are rejected.
     *
     * @param daysOfWeek List with the week days values for recurring event
     */
    public void setDaysOfWeek(List<Integer> daysOfWeek)
    {
        // A null list is accepted and clears the field. A null or out-of-range entry rejects the
        // whole list before anything is stored, leaving the previous value. The list is kept as
        // passed, so the check covers its contents only at this call.
        if (daysOfWeek != null)
        {
            for (Integer dayOfWeek : daysOfWeek)
            {
                if (dayOfWeek == null || dayOfWeek < 0 || dayOfWeek > 6)
                {
                    throw new InvalidParameterException("Invalid parameter for dayInWeek: " + dayOfWeek + ". The valid values are [0..6].");
                }
            }
        }

        this.daysOfWeek = daysOfWeek;
    }

    /**
     * Get an List of Integers with the days of the month that have the event recurrence. Those days
     * can be non-positive values, if you want to count the days in reverse order.
     *
     * @return {@link #daysOfMonth}
     */
    public List<Integer> getDaysOfMonth()
    {
        return daysOfMonth;
    }

    /**
     * Set the days of the month that have the recurring event. The available values to set range
     * from -30 to 31. Positive values count from the beginning of the month, with the day 1 being
     * the first day of the month. The 0 value is considered to be the last day and negative values
     * count backwards from it.
     *
     * @param daysOfMonth List with the month days values for recurring event
     */
    public void setDaysOfMonth(List<Integer> daysOfMonth)
    {
        if (daysOfMonth != null)
        {
            for (Integer dayOfMonth : daysOfMonth)
            {
                // 0 is the last day and -30 the 31st-to-last; RecurrenceRuleFormatter writes them
                // as -1 and -31.
                if (dayOfMonth == null || dayOfMonth < -30 || dayOfMonth > 31)
                {
                    throw new InvalidParameterException("Invalid parameter for dayInMonth: " + dayOfMonth + ". The valid values are [-30..31].");
                }
            }
        }

        this.daysOfMonth = daysOfMonth;
    }

    /**
     * Get an List of Integers with the days of the year that have the event recurrence. Those days can
     * be non-positive values, if you want to count the days in reverse order.
     *
     * @return {@link #daysOfYear}
     */
    public List<Integer> getDaysOfYear()
    {
        return daysOfYear;
    }

    /**
     * Set the days of the year that have the recurring event. The available values to set range from
     * -364 to 365. Positive values count from the beginning of the year, with day 1 being the first
     * day of the year. The value 0 is considered to be the last day and negative values count
     * backwards from it.
     *
     * @param daysOfYear List with the year days values for recurring event
     */
    public void setDaysOfYear(List<Integer> daysOfYear)
    {
        if (daysOfYear != null)
        {
            for (Integer dayOfYear : daysOfYear)
            {
                // 0 is the last day and -364 counts 364 days back from it; RecurrenceRuleFormatter
                // shifts these values when it writes them.
                if (dayOfYear == null || dayOfYear < -364 || dayOfYear > 365)
                {
                    throw new InvalidParameterException("Invalid parameter for dayInYear: " + dayOfYear + ". The valid values are [-364..365].");
                }
            }
        }

        this.daysOfYear = daysOfYear;
    }

    /**
     * Set the weeks of the month that have the recurring event. The available values to set range from
     * -3 to 4.
     *
     * @param weeksOfMonth List with the month weeks values for recurring event
     */
    public void setWeeksOfMonth(List<Integer> weeksOfMonth)
    {
        if (weeksOfMonth != null)
        {
            for (Integer weekOfMonth : weeksOfMonth)
            {
                // Same all-or-nothing rule as the other list setters: nothing outside -3..4 is
                // stored.
                if (weekOfMonth == null || weekOfMonth < -3 || weekOfMonth > 4)
                {
                    throw new InvalidParameterException("Invalid parameter for weeksInYear: " + weekOfMonth + ". The valid values are [-3..4].");
                }
            }
        }

        this.weeksOfMonth = weeksOfMonth;
    }

    /**
     * Get an List of Integers with the months of the year that have the event recurrence.
     *
     * @return {@link #monthsOfYear}
     */
    public List<Integer> getMonthsOfYear()
    {
        return monthsOfYear;
    }

    /**
     * Set the months of the year that have the recurring event. The available values to set range from
     * 1 to 12, where 1 is equivalent to January and 12 is equivalent to December.
     *
     * @param monthsOfYear List with the months of the year values for recurring event
     */
    public void setMonthsOfYear(List<Integer> monthsOfYear)
    {
        if (monthsOfYear != null)
        {
            for (Integer monthOfYear : monthsOfYear)
            {
                // 1 is January and 12 December; the values go to BYMONTH unchanged.
                if (monthOfYear == null || monthOfYear < 1 || monthOfYear > 12)
                {
                    throw new InvalidParameterException("Invalid parameter for monthInYear: " + monthOfYear + ". The valid values are [1..12].");
                }
            }
        }

        this.monthsOfYear = monthsOfYear;
    }

    /**
     * Compares all nine fields. List.equals depends on order, so days [1, 3] and [3, 1] make two
     * recurrences unequal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Recurrence that = (Recurrence) o;

        if (expires != null ? !expires.equals(that.expires) : that.expires != null)
        {
            return false;
        }

        if (frequency != null ? !frequency.equals(that.frequency) : that.frequency != null)
        {
            return false;
        }

        if (interval != null ? !interval.equals(that.interval) : that.interval != null)
        {
            return false;
        }

        if (exceptionDates != null ? !exceptionDates.equals(that.exceptionDates) : that.exceptionDates != null)
        {
            return false;
        }

        if (daysOfWeek != null ? !daysOfWeek.equals(that.daysOfWeek) : that.daysOfWeek != null)
        {
            return false;
        }

        if (daysOfMonth != null ? !daysOfMonth.equals(that.daysOfMonth) : that.daysOfMonth != null)
        {
            return false;
        }

        if (daysOfYear != null ? !daysOfYear.equals(that.daysOfYear) : that.daysOfYear != null)
        {
            return false;
        }

        if (weeksOfMonth != null ? !weeksOfMonth.equals(that.weeksOfMonth) : that.weeksOfMonth != null)
        {
            return false;
        }

        return monthsOfYear != null ? monthsOfYear.equals(that.monthsOfYear) : that.monthsOfYear == null;
    }

    /**
     * Uses the same nine fields as equals; a null field contributes 0.
     */
    @Override
    public int hashCode()
    {
        int result = expires != null ? expires.hashCode() : 0;
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        result = 31 * result + (interval != null ? interval.hashCode() : 0);
        result = 31 * result + (exceptionDates != null ? exceptionDates.hashCode() : 0);
        result = 31 * result + (daysOfWeek != null ? daysOfWeek.hashCode() : 0);
        result = 31 * result + (daysOfMonth != null ? daysOfMonth.hashCode() : 0);
        result = 31 * result + (daysOfYear != null ? daysOfYear.hashCode() : 0);
        result = 31 * result + (weeksOfMonth != null ? weeksOfMonth.hashCode() : 0);
        result = 31 * result + (monthsOfYear != null ? monthsOfYear.hashCode() : 0);
        return result;
    }
}
