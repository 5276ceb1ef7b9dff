package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

public enum ActionType
{
    PLAY_VIDEO("playVideo"),
    STORE_PICTURE("storePicture"),
    CREATE_CALENDAR_EVENT("createCalendarEvent"),
    UNDEFINED("");

    private String value;

    ActionType(String value)
    {
        this.value = value;
    }

    /**
     * Returns the enum ActionType matching the value given.
     *
     * @param value Value to convert.
     *
     * @return ActionType enum value.
     */
    public static ActionType fromValue(@NonNull String value)
    {
        // Matching is exact and case-sensitive, so "PlayVideo" gives UNDEFINED; a null value makes
        // the switch throw NullPointerException.
        switch (value)
        {
            case "playVideo":
                return PLAY_VIDEO;

            case "storePicture":
                return STORE_PICTURE;

            case "createCalendarEvent":
                return CREATE_CALENDAR_EVENT;

            default:
                return UNDEFINED;
        }
    }

    @Override
    public String toString()
    {
        return value;
    }
}
