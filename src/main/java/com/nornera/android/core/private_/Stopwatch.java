package com.nornera.android.core.private_;

import android.os.SystemClock;

/**
 * Measures the time between a start and a stop, which may happen on other threads than the read.
 */
public class Stopwatch
{
    private volatile long startTime = -1;
    private volatile long stopTime = -1;

    /**
     * Records the start time.
     */
    public void start()
    {
        stopTime = -1;
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Records the stop time.
     */
    public void stop()
    {
        stopTime = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds from start to stop, or to now if not stopped yet; 0 if never started.
     */
    public long getElapsedTime()
    {
        long start = startTime;
        if (start < 0)
        {
            return 0;
        }

        long stop = stopTime;
        return (stop < 0 ? SystemClock.elapsedRealtime() : stop) - start;
    }
}
