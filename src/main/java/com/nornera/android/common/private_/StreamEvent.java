package com.nornera.android.common.private_;

/**
 * Marks an analytics event that is tracked on the event bus.
 */
public interface StreamEvent
{
}
