package com.nornera.android.ads.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.nornera.android.core.profile.Device;

/**
 * Utility class to deal with the calendar functionalities:
 * <p>
 * <p>Determine if the current device support adding and event to calendar.
 */
public final class CalendarSupport
{
    /**
     * Determine if the current device support the add calendar event.
     * <br>
     * Up to API 29 this method checks whether any app on the device can handle the calendar
     * intent. If no app can handle it, the method returns false.
     *
     * @param context Used to the verification.
     *
     * @return <code>true</code> if adding calendar events is supported.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isCalendarSupported(Context context)
    {
        // Below ICE_CREAM_SANDWICH the answer is always false and above API 29 always true; only
        // the levels in between query the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // Does not support calendar before ICS
            return false;
        }
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
        {
            // Assumed to be supported on newer versions
            return true;
        }
        else
        {
            // The probe intent is built from a null event, so the result does not depend on any
            // event's fields.
            return Device.canHandleIntent(context, CalendarIntentFactory.createCalendarIntent(null));
        }
    }
}
