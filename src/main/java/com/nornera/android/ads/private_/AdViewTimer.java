package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.private_.ClockProvider;

/**
 * Tracks when an ad was attached, when tracking started and how long it was in view across resume
 * and pause cycles.
 */
public class AdViewTimer
{

    private ViewabilityConfig config;
    private ViewabilityTracker.ViewabilityListener listener;
    private ClockProvider clock;

    @Nullable
    private
    AdRegistrationManager tracker;

    /**
     * Wall-clock time from the clock provider; startElapsed below marks the same moment in time
     * since boot.
     */
    private long startTime;
    /**
     * Zero means tracking has not started; the first resume or start sets it once.
     */
    private long startElapsed;
    private long attachTime;
    private long viewTime;

    /**
     * Elapsed time between the start of the tracking and the last pause.
     */
    private long lastViewTime;

    /**
     * The time since boot (in ms) of the last resume, or 0 while paused.
     */
    private long lastResumeElapsed;

    @Nullable
    private Advertisement ad;

    private boolean attached;
    private boolean ended;

    AdViewTimer( @NonNull Advertisement ad, @NonNull ViewabilityConfig config,
                 @NonNull ClockProvider clock,
                 @Nullable
                 ViewabilityTracker.ViewabilityListener listener )
    {
        this.ad = ad;
        this.startTime = 0;
        this.attachTime = 0;
        this.lastResumeElapsed = 0;
        this.viewTime = 0;
        this.lastViewTime = 0;
        this.attached = false;
        this.ended = false;
        // Registration is tied to the ad passed here; after release it is gone and attach
        // does nothing.
        this.tracker = new AdRegistrationManager( ad );
        this.config = config;
        this.clock = clock;
        this.listener = listener;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public long getAttachTime()
    {
        return attachTime;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getViewTime()
    {
        return viewTime;
    }

    public long getLastViewTime()
    {
        return lastViewTime;
    }

    int getVisibilityPercent()
    {
        // With no config the percent is 0, so any visibility passes.
        return config == null ? 0 : config.getVisibilityPercent();
    }


    /**
     * The minimum view duration time (in milliseconds). Fullscreen ads use the playing minimum
     * duration, the others use the regular minimum duration.
     *
     * @return the minimum view duration.
     */
     int getMinViewableDuration()
     {

         // The defaults 1000 and 2000 match those of ViewabilityConfig.
         if ( ad == null )
         {
             return config == null ? 1000 : config.getMinDuration();
         }

         if ( ad.isFullScreen() )
         {
             return config == null ? 2000 : config.getPlayingMinDuration();
         }
         else
         {
             return config == null ? 1000 : config.getMinDuration();
         }
     }


    /**
     * Only the first call with a live tracker takes effect; later calls keep the original attach
     * time.
     */
    void attach( @NonNull Context context )
    {
        if ( !attached && tracker != null )
        {
            this.attachTime = clock.currentTimeMillis();
            tracker.register( context );
            attached = true;

            if ( listener != null )
            {
                // Notified right on attach, before any view time is gathered.
                listener.onViewable();
            }
        }
    }

    /**
     * Dispatches a {@link ScreenImpressionEvent} for this ad
     */
    protected void dispatchImpression(@Nullable Context context)
    {
        // Skipped after release or without a context.
        if ( ad != null && context != null)
        {
            CommonServices.getEventTracker().track( new ScreenImpressionEvent( ad, this ) );
        }
    }

    /**
     * Gives the total view time of the current impression
     *
     * @return a Long representing the total view time of the current impression
     */
    long getTotalViewTime()
    {
        return viewTime;
    }

    /**
     * When the screen is ON and in focus it adds the time since the last resume to the
     * {@link #viewTime} and starts the {@link #startElapsed} counter (if not already initiated)
     */
    void resumeTracking()
    {

        // Uses time since boot so wall-clock changes do not distort the view time.
        final long now = SystemClock.elapsedRealtime();

        // Already resumed, so the time since the last resume is added to the view time.
        if ( lastResumeElapsed > 0 )
        {
            long elapsedTime = now - lastResumeElapsed;
            viewTime += elapsedTime;
        }
        else
        {
            if ( listener != null )
            {
                listener.onFocusChange( true );
            }

            // Set on the first resume so the pause path does not repeat the focus-loss notice.
            ended = true;
        }

        // Repeats the startTracking check so a resume alone also records the start.
        if ( startElapsed == 0 )
        {
            startTime = clock.currentTimeMillis();
            startElapsed = SystemClock.elapsedRealtime();
        }

        // Must be after the accumulation, which reads the previous resume time.
        lastResumeElapsed = now;
    }

    /**
     * Records the start of the tracking if it has not started yet
     */
    void startTracking()
    {
        if ( startElapsed == 0 )
        {
            startTime = clock.currentTimeMillis();
            startElapsed = SystemClock.elapsedRealtime();
        }
    }

    /**
     * When the screen is OFF or out of focus it stops the {@link #viewTime} counter
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    protected void pauseTracking()
    {
        final long now = SystemClock.elapsedRealtime();

        // Only accumulated while resumed.
        if ( lastResumeElapsed > 0 )
        {
            long elapsedTime = now - lastResumeElapsed;
            viewTime += elapsedTime;
            // Measured from the start of tracking, so it includes paused periods too; start at
            // 1000 and pause at 9000 gives 8000.
            lastViewTime = (now - startElapsed);

            if ( listener != null )
            {
                listener.onFocusChange( false );
            }
        }

        // Reset so the next resume begins a new interval instead of adding the paused gap.
        lastResumeElapsed = 0;

        // The view time is discarded while the ad is not attached.
        if ( !attached )
        {
            // Time viewed before attach is thrown away on each pause.
            viewTime = 0;
        }

        // Sends a focus-loss notice once if no resume ever happened first.
        if ( !ended )
        {
            if ( listener != null )
            {
                listener.onFocusChange( false );
            }

            ended = true;
        }

    }

    public boolean isAttached()
    {
        return attached;
    }

    /**
     * Removes any references for cleaning up the memory
     */
    public void release()
    {
        ad = null;
        tracker = null;
    }
}
