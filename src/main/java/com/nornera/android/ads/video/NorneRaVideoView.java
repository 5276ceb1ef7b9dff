/*
 * Plays an ad video inside a frame layout and reports playback milestones to a VideoListener.
 * loadVideo must be called first: it inflates the layout, finds the video view and progress bar,
 * and wires a progress monitor, then either sets a local URI directly or fetches the playable path
 * as text from the ads controller. After that, play, pause, replay and stop drive the VideoView,
 * while position callbacks from the monitor update the bar, track the furthest position and fire
 * each quartile event once. Muting acts on the device's music stream.
 */
package com.nornera.android.ads.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

public class NorneRaVideoView extends FrameLayout
{

  /**
   * Every callback is empty, so callers override only the events they need; a default instance is
   * used until setVideoListener replaces it.
   */
  public static class VideoListener
  {

    public void onVideoLoaded() {
    }

    public void onStarted() {
    }

    public void onFirstPlay() {
    }

    public void onResumed() {
    }

    public void onPaused() {
    }

    public void onProgress(int position) {
    }

    public void onReplay() {
    }

    public void onFirstQuartile() {
    }

    public void onMidpoint() {
    }

    public void onThirdQuartile() {
    }

    public void onCompleted() {
    }

    public void onStopped(int furthestPosition) {
    }

    public void onMuted() {
    }

    public void onUnmuted() {
    }

    public void onError(AdError error, String errorDescription) {
    }

  }

  private static final String TAG = LogTags.forClass(NorneRaVideoView.class);

  /**
   * Timeout passed with the remote path request in loadVideo.
   */
  private static final long LOAD_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1);

  @VisibleForTesting public VideoView videoView;

  @VisibleForTesting public VideoProgressMonitor eventReporter;

  @VisibleForTesting public VideoProgressMonitor.Listener progressListener;

  @VisibleForTesting public ProgressBar progressBar;

  @VisibleForTesting public VideoListener videoListener = new VideoListener();

  /**
   * Compared with playback positions; it sets the progress bar maximum and the quartile
   * thresholds.
   */
  @VisibleForTesting public int duration;

  /**
   * Distinguishes the first play, which may mute and fires start events, from a resume.
   */
  @VisibleForTesting public boolean started;

  /**
   * Captured on pause and sought back to on the next play.
   */
  @VisibleForTesting public int savedPosition;

  /**
   * Largest position seen, handed to onStopped.
   */
  @VisibleForTesting public int furthestProgress;

  @VisibleForTesting public AudioManager audioManager;

  private ErrorNotifier errorLogger;

  private AdRequestClient videoLoader;

  private boolean autoplaySoundEnabled;

  /**
   * Each flag makes its milestone fire only once per playback; replay resets them.
   */
  @VisibleForTesting boolean firstQuartileReached;
  @VisibleForTesting boolean midpointReached;
  @VisibleForTesting boolean thirdQuartileReached;

  public NorneRaVideoView(@NonNull Context context)
  {
    super(context);
  }

  public NorneRaVideoView(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
  }

  public NorneRaVideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  /**
   * play, pause and replay dereference the fields set here without null checks, so this must run
   * before them.
   */
  private void initializeViews()
  {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    addView(inflater.inflate(R.layout.ilm_video_view, null));

    audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    errorLogger = CommonServices.getErrorNotifier();
    videoLoader = AdsServices.getAdRequestClient();

    // Must precede setUpEventReporter, because it assigns videoView, which the monitor wraps.
    setUpMediaPlayerListeners();
    setUpProgressBar();
    setUpEventReporter(videoView, audioManager);
  }

  public void setVideoListener(VideoListener videoListener)
  {
    this.videoListener = videoListener;
  }

  public void loadVideo(String videoPath, int duration, boolean isLocal)
  {
    // Set before initializeViews because setUpProgressBar uses it as the bar maximum.
    this.duration = duration;
    initializeViews();

    if(isLocal)
    {
      videoView.setVideoURI(Uri.parse(videoPath));
      videoListener.onVideoLoaded();
    }
    else
    {
      DevLogger.i("Requesting video file from url: " + videoPath);

      // The response text itself becomes the video path; see VideoUrlCallback.
      videoLoader.requestText(
          videoPath,
          new VideoUrlCallback(),
          LOAD_TIMEOUT_MS);
    }
  }

  public void play()
  {
    if(audioManager != null)
    {
      audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
    }

    if(started)
    {
      // Resuming seeks back to the position saved by pause.
      videoView.seekTo(savedPosition);
      videoView.start();
      videoListener.onResumed();
    }
    else
    {
      // Unless autoplay sound is enabled, the first play mutes the music stream; stop unmutes it
      // under the same condition.
      if(!autoplaySoundEnabled)
      {
        mute();
      }
      videoView.start();
      started = true;
      videoListener.onStarted();
      videoListener.onFirstPlay();
    }

    // Restarted on both paths because pause stops the monitor.
    eventReporter.start();
  }

  public void pause()
  {
    if(audioManager != null)
    {
      audioManager.abandonAudioFocus(null);
    }

    if(eventReporter != null)
    {
      eventReporter.stop();
    }

    videoView.pause();
    // Read after pausing so the next play resumes from here.
    savedPosition = videoView.getCurrentPosition();
    videoListener.onPaused();
  }

  public void replay()
  {
    // Reset so the milestones fire again; the progress listener is re-added because completion
    // removed it.
    firstQuartileReached = false;
    midpointReached = false;
    thirdQuartileReached = false;

    if(eventReporter != null)
    {
      eventReporter.start();
      eventReporter.addListener(progressListener);
    }

    videoView.seekTo(0);
    videoView.start();

    videoListener.onReplay();
  }

  public void stop()
  {
    if(eventReporter != null)
    {
      eventReporter.stop();
    }

    if(videoView != null)
    {
      videoView.stopPlayback();
    }

    // Undoes the mute applied by the first play when autoplay sound is off.
    if(!autoplaySoundEnabled)
    {
      unmute();
    }
    videoListener.onStopped(furthestProgress);
  }

  public void mute()
  {
    // We're using deprecated methods for compatibility with lower versions

    if(audioManager == null)
    {
      return;
    }

    // Below API 23 the stream is muted directly; newer versions adjust it with ADJUST_MUTE and no
    // flags.
    if(Validator.isBelowAndroid23())
    {
      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }
    else
    {
      audioManager.adjustStreamVolume(
          AudioManager.STREAM_MUSIC,
          AudioManager.ADJUST_MUTE,
          0);
    }

    videoListener.onMuted();
  }

  public void unmute()
  {
    // We're using deprecated methods for compatibility with lower versions

    if(audioManager == null)
    {
      return;
    }

    if(Validator.isBelowAndroid23())
    {
      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }
    else
    {
      audioManager.adjustStreamVolume(
          AudioManager.STREAM_MUSIC,
          AudioManager.ADJUST_UNMUTE,
          0);
    }

    videoListener.onUnmuted();
  }

  public int getDuration()
  {
    return duration;
  }

  public VideoProgressMonitor getVideoEventReporter()
  {
    return eventReporter;
  }

  private void onProgressUpdated(int currentPosition)
  {
    if(currentPosition > furthestProgress)
    {
      furthestProgress = currentPosition;
    }

    progressBar.setProgress(currentPosition);

    // The else-if chain fires at most one milestone per update, so a jump past several thresholds
    // spreads them over later updates. Example: duration 20000 gives thresholds 5000, 10000 and
    // 15000; a first update at 12000 fires only the first quartile, and the next update fires the
    // midpoint.
    if(!firstQuartileReached && currentPosition >= getFirstQuartile())
    {
      firstQuartileReached = true;
      videoListener.onFirstQuartile();
    }
    else if(!midpointReached && currentPosition >= getMidpoint())
    {
      midpointReached = true;
      videoListener.onMidpoint();
    }
    else if(!thirdQuartileReached && currentPosition >= getThirdQuartile())
    {
      thirdQuartileReached = true;
      videoListener.onThirdQuartile();
    }

    // Fires on every update, after any milestone.
    videoListener.onProgress(currentPosition);
  }

  private void setUpMediaPlayerListeners()
  {
    videoView = (VideoView) findViewById(R.id.videoview);

    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override public void onCompletion(MediaPlayer mp)
      {
        try
        {
          // Detaching the listener stops position callbacks after completion; a failure here
          // reaches both the video listener and the error notifier.
          eventReporter.removeListener(progressListener);
          videoListener.onCompleted();
        }
        catch(Throwable t)
        {
          videoListener.onError(AdError.INTERNAL_ERROR, t.getMessage());
          errorLogger.notifyError(TAG, t, AdsModules.adsModule);
        }
      }
    });

    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
    {
      @Override public boolean onError(MediaPlayer mp, int what, int extra)
      {
        videoListener.onError(AdError.INTERNAL_ERROR, "MediaPlayer error. What: " + what + ", extra: " + extra);

        // Returning true marks the error as handled, so VideoView does not also invoke the
        // completion listener for it.
        return true;
      }
    });
  }

  private void setUpEventReporter(VideoView videoView, AudioManager audioManager)
  {
    eventReporter = new VideoProgressMonitor(videoView, audioManager);
    progressListener = new VideoProgressMonitor.Listener()
    {
      @Override public void onPositionChanged(int currentPosition)
      {
        onProgressUpdated(currentPosition);
      }
    };

    eventReporter.addListener(progressListener);
  }

  private void setUpProgressBar()
  {
    progressBar = (ProgressBar) findViewById(R.id.progressbar);
    progressBar.setMax(duration);
  }

  public void setAutoplaySoundEnabled(boolean autoplaySoundEnabled)
  {
    this.autoplaySoundEnabled = autoplaySoundEnabled;
  }

  /**
   * Integer division; a 30000 duration gives 7500, 15000 and 22500 for the three thresholds.
   */
  private int getFirstQuartile()
  {
    return duration / 4;
  }

  private int getMidpoint()
  {
    return duration / 2;
  }

  private int getThirdQuartile()
  {
    return (3 * duration) / 4;
  }

  private class VideoUrlCallback implements ResponseCallback<String>
  {
    @Override public void onSuccess(String response)
    {
      try
      {
        // A failure here goes only to the error notifier; the video listener gets no error
        // callback.
        videoView.setVideoPath(response);
        videoListener.onVideoLoaded();
      }
      catch(Throwable t)
      {
        errorLogger.notifyError(TAG, t, AdsModules.adsModule);
      }
    }

    @Override public void onError(ApiError error)
    {
      // The AdError is derived from the failed request's error.
      videoListener.onError(AdError.fromThrowable(error), error.getMessage());
    }
  }

}
