package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.private_.DateFormats;
import com.nornera.android.core.util.TypeConverter;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Map;

/**
 * The CalendarEvent is a class representing a calendar event.
 * <p>
 * <b>The following values are required when creating events from a map:</b>
 * <ul>
 * <li>{@link #start}</li>
 * <li>{@link #description}</li>
 * </ul>
 */
public class CalendarEvent
{
    @Nullable
    private String title;

    /**
     * Required: fromMap rejects an event where this is null.
     */
    private String description;

    @Nullable
    private String location;

    @Nullable
    private String summary;

    /**
     * Required: fromMap rejects an event where this is null.
     */
    private Date start;

    @Nullable
    private Date end;

    @Nullable
    private String status;

    @Nullable
    private String transparency;

    @Nullable
    private Recurrence recurrence;

    @Nullable
    private String reminder;

    /**
     * Reads description, location, summary, start, end, transparency, status and reminder, plus
     * the recurrence keys read by Recurrence.fromMap. Both dates use DateFormats.getDefault().
     */
    public static CalendarEvent fromMap(@NonNull Map<String, Object> map)
    {
        CalendarEvent calendarEvent = new CalendarEvent();
        calendarEvent.setDescription(TypeConverter.toStringValue(map.get("description")));
        calendarEvent.setLocation(TypeConverter.toStringValue(map.get("location")));
        calendarEvent.setSummary(TypeConverter.toStringValue(map.get("summary")));
        calendarEvent.setStart(TypeConverter.toDate(map.get("start"), DateFormats.getDefault()));
        calendarEvent.setEnd(TypeConverter.toDate(map.get("end"), DateFormats.getDefault()));
        // setTransparency and setStatus throw InvalidParameterException, an
        // IllegalArgumentException, for unknown values, before the required-field check below
        // runs.
        calendarEvent.setTransparency(TypeConverter.toStringValue(map.get("transparency")));
        calendarEvent.setStatus(TypeConverter.toStringValue(map.get("status")));
        // A Recurrence is always stored, even without a frequency key; its frequency then stays
        // null.
        calendarEvent.setRecurrence(Recurrence.fromMap(map));
        calendarEvent.setReminder(TypeConverter.toStringValue(map.get("reminder")));

        // Runs after every field is read, so a missing start or description only surfaces once the
        // other values have passed their own checks.
        if (!calendarEvent.hasRequiredFields())
        {
            throw new IllegalArgumentException("Missing required fields: 'start' or 'description'");
        }

        return calendarEvent;
    }

    /**
     * Get the description set for this event.
     *
     * @return {@link #description}
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Set the description for this event.
     *
     * @param description Description of the event.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Get the start time set for this event.
     *
     * @return {@link #start}
     */
    public Date getStart()
    {
        return start;
    }

    /**
     * Set the start time for this event.
     *
     * @param start Start time of the event.
     */
    public void setStart(Date start)
    {
        this.start = start;
    }

    /**
     * Get the end time set for this event.
     *
     * @return {@link #end}
     */
    public Date getEnd()
    {
        return end;
    }

    /**
     * Set the end time for this event.
     *
     * @param end End time of the event.
     */
    public void setEnd(Date end)
    {
        this.end = end;
    }

    /**
     * Get the location set for this event.
     *
     * @return {@link #location}
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * Set the location for this event.
     *
     * @param location Location of the event.
     */
    public void setLocation(String location)
    {
        this.location = location;
    }

    /**
     * Get the summary set for this event.
     *
     * @return {@link #summary}
     */
    public String getSummary()
    {
        return summary;
    }

    /**
     * Set the summary for this event.
     *
     * @param summary Summary of the event.
     */
    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    /**
     * Get the status set for this event.
     *
     * @return {@link #status}
     */
    public String getStatus()
    {
        return status;
    }


    /**
     * Validation of the status sent
     *
     * @param status Status of the event.
     */
    void setStatus(@Nullable String status)
    {
        // Exact, case-sensitive match against four values; null is accepted and clears the status.
        if (status != null && !(status.equals("cancelled") || status.equals("confirmed") || status.equals("pending") || status.equals("tentative")))
        {
            throw new InvalidParameterException("Invalid parameter: " + status + ". Expected values: 'cancelled', 'confirmed', 'pending' or 'tentative'.");
        }

        this.status = status;
    }

    /**
     * Get the transparency set for this event.
     *
     * @return {@link #transparency}
     */
    public String getTransparency()
    {
        return transparency;
    }

    /**
     * Validation of the transparency sent
     *
     * @param transparency transparency of the event.
     */
    void setTransparency(@Nullable String transparency)
    {
        // Only "opaque" or "transparent", case-sensitive; null clears the value.
        if (transparency != null && !(transparency.equals("opaque") || transparency.equals("transparent")))
        {
            throw new InvalidParameterException("Invalid parameter: " + transparency + ". Expected values: 'opaque' or 'transparent'.");
        }

        this.transparency = transparency;
    }

    /**
     * Get the recurrence rules set for this event. If the return of this method is {@code null} there
     * is no recurring schedule configured for the event.
     *
     * @return {@link #recurrence}
     */
    public Recurrence getRecurrence()
    {
        return recurrence;
    }

    /**
     * Set the recurrence rules for this event.
     *
     * @param recurrence recurrence rules of the event.
     */
    void setRecurrence(Recurrence recurrence)
    {
        this.recurrence = recurrence;
    }

    /**
     * Stored as given; unlike status and transparency, no value is rejected.
     */
    void setReminder(String reminder)
    {
        this.reminder = reminder;
    }

    /**
     * Whether the required start and description are set.
     */
    public boolean hasRequiredFields()
    {
        // End, location and every other field are optional.
        return getStart() != null && getDescription() != null;
    }

    /**
     * Compares all ten fields, recurrence through Recurrence.equals. Keep this field list
     * identical to the one in hashCode.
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

        CalendarEvent that = (CalendarEvent) o;

        if (title != null ? !title.equals(that.title) : that.title != null)
        {
            return false;
        }

        if (description != null ? !description.equals(that.description) : that.description != null)
        {
            return false;
        }

        if (location != null ? !location.equals(that.location) : that.location != null)
        {
            return false;
        }

        if (summary != null ? !summary.equals(that.summary) : that.summary != null)
        {
            return false;
        }

        if (start != null ? !start.equals(that.start) : that.start != null)
        {
            return false;
        }

        if (end != null ? !end.equals(that.end) : that.end != null)
        {
            return false;
        }

        if (status != null ? !status.equals(that.status) : that.status != null)
        {
            return false;
        }

        if (transparency != null ? !transparency.equals(that.transparency) : that.transparency != null)
        {
            return false;
        }

        if (recurrence != null ? !recurrence.equals(that.recurrence) : that.recurrence != null)
        {
            return false;
        }

        return reminder != null ? reminder.equals(that.reminder) : that.reminder == null;
    }

    /**
     * Combines the same ten fields as equals with the usual 31 multiplier; a null field
     * contributes 0.
     */
    @Override
    public int hashCode()
    {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (transparency != null ? transparency.hashCode() : 0);
        result = 31 * result + (recurrence != null ? recurrence.hashCode() : 0);
        result = 31 * result + (reminder != null ? reminder.hashCode() : 0);
        return result;
    }
}
