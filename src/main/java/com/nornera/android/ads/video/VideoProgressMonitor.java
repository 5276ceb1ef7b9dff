/*
 * Polls a VideoView on the main looper every 30 ms and turns what it sees into listener callbacks:
 * a restart when the position drops back to zero, position and volume while playing, and play or
 * pause when isPlaying flips. start() posts a runnable that re-posts itself after each tick, and
 * stop() only sets a flag so the next tick does not re-post. All ticks run on the main thread, and
 * listeners live in a concurrent-backed set so they can be added or removed while a callback loop
 * iterates. A throwable in a tick is sent to the error notifier and ends polling, because the
 * re-post sits inside the try.
 */
package com.nornera.android.ads.video;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.widget.VideoView;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.core.log.LogTags;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoProgressMonitor
{
    private static final String TAG = LogTags.forClass(AdContentView.class);

    /**
     * Base class with empty callbacks, so a subscriber overrides only the events it needs; every
     * callback runs on the main thread since the handler uses the main looper.
     */
    public static class Listener
    {
        public void onPositionChanged(final int pos)
        {
        }

        public void onPlay()
        {
        }

        public void onPause()
        {
        }

        public void onRestart()
        {

        }

        public void onVolumeChanged(final int volume)
        {
        }
    }

    /**
     * Poll interval in milliseconds, used both for the first tick and for every re-post.
     */
    private static final int REFRESH_PERIOD = 30;

    private VideoView videoView;

    private AudioManager audioManager;

    private ErrorNotifier logger;

    private Handler handler;

    @VisibleForTesting
    public Set<Listener> listeners;

    /**
     * Starts at Integer.MIN_VALUE so the first tick can never count as a restart: 0 < MIN_VALUE is
     * false.
     */
    @VisibleForTesting
    public int lastPosition;

    /**
     * Starts at 0, so the first volume read while playing fires onVolumeChanged unless the stream
     * volume is 0.
     */
    public int lastVolume;

    /**
     * The isPlaying() value seen on the previous tick; compared each tick to detect play and pause
     * transitions.
     */
    private boolean playing;

    private boolean stopped;

    public VideoProgressMonitor(final VideoView videoView, final AudioManager audioManager)
    {
        this.videoView = videoView;
        this.audioManager = audioManager;
        this.logger = CommonServices.getErrorNotifier();
        handler = new Handler(Looper.getMainLooper());
        // Iterating this set does not throw if a callback adds or removes listeners; adding the
        // same listener twice keeps one entry.
        listeners = Collections.newSetFromMap(new ConcurrentHashMap<Listener, Boolean>());
        lastPosition = Integer.MIN_VALUE;
    }

    public void start()
    {
        handler.removeCallbacks(null);
        stopped = false;
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final int currentPos = videoView.getCurrentPosition();
                    // A restart is a jump back to exactly 0 from a later position, for example
                    // 12000 then 0; seeks to other earlier points do not count.
                    if (currentPos == 0 && currentPos < lastPosition)
                    {
                        for (final Listener listener : listeners)
                        {
                            listener.onRestart();
                        }
                    }
                    lastPosition = currentPos;

                    // Uses the previous tick's state, so the tick on which playback begins sends
                    // no position (onPlay fires below), while the tick on which it pauses still
                    // sends one before onPause.
                    if (playing)
                    {
                        for (final Listener listener : listeners)
                        {
                            listener.onPositionChanged(lastPosition);
                        }

                        if (audioManager != null)
                        {
                            // Only the music stream is watched; a change fires once with the new
                            // level and is then remembered.
                            final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (currentVolume != lastVolume)
                            {
                                lastVolume = currentVolume;
                                for (final Listener listener : listeners)
                                {
                                    listener.onVolumeChanged(currentVolume);
                                }
                            }
                        }
                    }

                    if (playing != videoView.isPlaying())
                    {
                        playing = videoView.isPlaying();
                        if (playing)
                        {
                            for (final Listener listener : listeners)
                            {
                                listener.onPlay();
                            }
                        }
                        else
                        {
                            for (final Listener listener : listeners)
                            {
                                listener.onPause();
                            }
                        }
                    }

                    // Re-posting the same runnable keeps a single chain of ticks; once stopped is
                    // set, the current tick still finishes its callbacks and the chain ends.
                    if (!stopped)
                    {
                        handler.postDelayed(this, REFRESH_PERIOD);
                    }
                }
                catch (Throwable t)
                {
                    // A throwing tick is logged and not re-posted, so polling stays off until
                    // start() is called again.
                    logger.notifyError(TAG, t, AdsModules.adsModule);
                }
            }
        }, REFRESH_PERIOD);
    }

    /**
     * Does not remove the pending runnable: the next scheduled tick still runs once and fires its
     * callbacks, then skips the re-post.
     */
    public void stop()
    {
        stopped = true;
    }

    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }
}
