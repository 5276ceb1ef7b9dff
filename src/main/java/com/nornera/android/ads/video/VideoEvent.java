/*
 * Lists the playback and tracking events an ad video can report, each holding a lowercase wire
 * name that toString returns in place of the constant name.
 */
package com.nornera.android.ads.video;

public enum VideoEvent
{
    CLICK_THRU("click_thru"),
    IMPRESSION("impression"),
    START("start"),
    FIRST_QUARTILE("first_quartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("third_quartile"),
    COMPLETE("complete"),
    RESUME("resume"),
    PAUSE("pause"),
    ERROR("error"),
    MUTE("mute"),
    UNMUTE("unmute"),
    SKIP("skip"),
    RESTART("restart"),
    TIME_SPENT_VIEWING("time_spent_viewing"),
    PROGRESS("progress"),
    SHOW_OVERLAY("show_overlay"),
    HIDE_OVERLAY("hide_overlay"),
    UNDEFINED("");

    private final String eventName;

    VideoEvent(String name)
    {
        eventName = name;
    }

    /**
     * Returning eventName rather than name() means text built from an event, such as the PROGRESS
     * params key in VideoTracker, uses the lowercase form.
     */
    @Override
    public String toString()
    {
        return eventName;
    }

}
