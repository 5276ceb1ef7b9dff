/*
 * Builds a system calendar insert intent from an event, copying only the fields the event actually
 * has.
 */
package com.nornera.android.ads.private_;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;

public final class CalendarIntentFactory
{

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @NonNull
  public static Intent createCalendarIntent(CalendarEvent event)
  {
    Intent intent = new Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI);

    // NEW_TASK lets the intent start from a context that is not an activity. NO_HISTORY keeps the
    // calendar screen off the back stack once the user leaves it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
      Intent.FLAG_ACTIVITY_NEW_TASK);

    // A null event gives an empty insert form. A non-null event must have a start date, because
    // the start is read without a null check.
    if (event != null)
    {
      intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStart().getTime());

      if (event.getEnd() != null)
      {
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEnd().getTime());
      }

      if (event.getSummary() != null)
      {
        intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
      }

      if (event.getDescription() != null)
      {
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
      }

      if (event.getLocation() != null)
      {
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
      }

      if (event.getStatus() != null)
      {
        intent.putExtra(CalendarContract.Events.STATUS, event.getStatus());
      }

      if (event.getTransparency() != null)
      {
        // Only the exact, case-sensitive value "opaque" maps to busy. Anything else, such as
        // "transparent" or "Opaque", maps to free.
        intent.putExtra(CalendarContract.Events.AVAILABILITY,
          event.getTransparency().equals("opaque") ? CalendarContract.Events.AVAILABILITY_BUSY :
            CalendarContract.Events.AVAILABILITY_FREE);
      }

      // A recurrence produces both the rule and its exception dates, each built by its own
      // formatter.
      if (event.getRecurrence() != null)
      {
        intent.putExtra(CalendarContract.Events.RRULE, RecurrenceRuleFormatter.buildRecurrenceRule(event.getRecurrence()));
        intent.putExtra(CalendarContract.Events.EXDATE, ExceptionDatesFormatter.formatExceptionDates(event.getRecurrence()));
      }
    }

    return intent;

  }
}
