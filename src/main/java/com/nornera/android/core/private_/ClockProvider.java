package com.nornera.android.core.private_;

/**
 * The wall clock of the SDK. Not final, so tests can substitute a clock.
 */
public class ClockProvider
{
    /**
     * The current wall-clock time in milliseconds.
     */
    public long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }
}
