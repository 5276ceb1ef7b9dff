/*
 * Presents an interstitial video ad. bindView builds the video view, its overlay, and optional web
 * cards shown before and after the video. A shared step counter reports the ad ready only after
 * the video, the overlay and every web page have signalled. Overlay and video callbacks become
 * tracking events, clicks become ad opens, and the end of playback shows an end card or closes the
 * ad. Web pages steer the flow through videopostroll URLs whose host is start, restart or close;
 * progress tracking URLs are grouped by percent and fired in order as position updates arrive.
 */
package com.nornera.android.ads.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.core.AdWebViewListener;
import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.ads.private_.VideoAd;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.StepCounter;
import com.nornera.android.core.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class VideoAdController extends AdPresenter<VideoAd>
{
  @VisibleForTesting
  VideoTrackingUrls trackingData;
  @VisibleForTesting
  public VideoAd ad;
  @VisibleForTesting
  NorneRaVideoView videoView;
  @VisibleForTesting
  AdWebView endCardView;
  AdWebView prerollView;
  /**
   * Tells onStart whether to resume playback; it is false while a web card is in front of the
   * video.
   */
  @VisibleForTesting
  boolean videoActive = true;
  /**
   * Decides what onPlaybackEnded does; set in bindView from the post-roll markup.
   */
  @VisibleForTesting
  int endMode;
  @VisibleForTesting
  VideoViewOverlay overlay;
  /**
   * Drives isFullscreen. It is also set once playback passes the skip time.
   */
  @VisibleForTesting
  boolean webViewShowing;

  /**
   * Tracking URLs keyed by playback percent. Sorted keys let onProgress fire the lowest first, and
   * fired keys are removed.
   */
  private ConcurrentSkipListMap<Integer, List<String>> trackingEvents;

  /**
   * A weak reference, so the controller does not keep the activity alive; closeAd finishes the
   * activity only while it is still present.
   */
  private WeakReference<Activity> activityRef;

  // Parts (video, overlay and each web view) that must be ready before the ad is reported as loaded.
  private int totalSteps;
  @VisibleForTesting
  StepCounter progressTimer;

  public VideoAdController(AdContentView content)
  {
    super(content);
  }

  /**
   * The order is required. setupProgressTimer must precede the setups whose callbacks count it
   * down, and setupOverlay must precede setupPreroll, which hides the overlay.
   */
  @Override
  @SuppressLint("InflateParams")
  protected void bindView(@NonNull AdContentView view, @NonNull VideoAd ad)
  {
    this.ad = ad;
    view.setCloseEnabled(false);

    trackingData = ad.getTrackingUrls();

    Context context = view.getContext();

    // Without a context nothing is inflated, yet the findViewById calls below rely on the inflated
    // layout.
    if (context != null)
    {
      // Setup main video view.
      LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context
          .LAYOUT_INFLATER_SERVICE);
      view.addView(layoutInflater.inflate(R.layout.ilm_video_interstitial, null));
    }

    // 1 when a web card follows the video, 0 when the ad closes at the end.
    endMode = (this.ad.getPostRollMarkup() != null ? 1 : 0);

    videoView = (NorneRaVideoView) view.findViewById(R.id.ilm_video_view);
    videoView.setVideoListener(videoListener);

    videoView.setAutoplaySoundEnabled(ad.isAutoplaySoundEnabled());
    setupProgressTimer();
    setupVideo(view);
    setupOverlay(view);
    setupPreroll(view);
    setupEndCard(view);
  }

  /**
   * Two steps always: the video's onReady and the overlay's onReady, plus one per web card whose
   * page must load. With both markups, for example, four countdowns are needed. On completion the
   * counter resets and tracking is scheduled.
   */
  private void setupProgressTimer()
  {
    totalSteps = 2;

    if (ad.getPostRollMarkup() != null)
    {
      totalSteps++;
    }

    if (ad.getPreRollMarkup() != null)
    {
      totalSteps++;
    }

    progressTimer = new StepCounter()
    {
      @Override
      protected void onComplete()
      {
        setCount(totalSteps);
        scheduleTracking();
      }
    };

    progressTimer.setCount(totalSteps);
  }

  /**
   * When pre-roll markup exists, its card is shown first with the video and overlay hidden, and
   * clearing videoActive keeps onStart from playing the video. The card's start URL calls
   * showVideo to switch over.
   */
  private void setupPreroll(@NonNull AdContentView view)
  {
    final String preRollMarkup = ad.getPreRollMarkup();

    if (preRollMarkup != null)
    {
      videoActive = false;
      webViewShowing = true;
      prerollView = new AdWebView(view.getContext());
      loadWebView(view, prerollView, preRollMarkup);
      overlay.setVisibility(View.GONE);
      videoView.setVisibility(View.GONE);
      prerollView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The end card is loaded up front but stays hidden, so showEndCard only has to make it visible.
   */
  private void setupEndCard(@NonNull AdContentView view)
  {
    if (endMode == 1)
    {
      endCardView = new AdWebView(view.getContext());
      loadWebView(view, endCardView, ad.getPostRollMarkup());
    }
  }

  private void setupVideo(@NonNull AdContentView view)
  {
    videoView = (NorneRaVideoView) view.findViewById(R.id.ilm_video_view);
    videoView.setVideoListener(videoListener);

    videoView.loadVideo(ad.getVideoUrl(), ad.getVideoDuration(), ad.isStreamEnabled());
  }

  /**
   * Each web view counts one step when its page loads. videopostroll URLs are commands dispatched
   * on their host and consumed. Other redirects that open the ad are tracked as postroll clicks,
   * and the rest get the default handling. The view is added hidden at full size; the callers
   * decide when to show it.
   */
  private void loadWebView(@NonNull AdContentView view, @NonNull final AdWebView webView,
      @NonNull String html)
  {
    webView.setAdWebViewClient(new AdWebViewListener()
    {
      private AdWebView clientWebView = webView;

      @Override
      public void onPageLoaded(@NonNull AdWebView view)
      {
        progressTimer.countDown();
      }

      @Override
      public boolean shouldOverrideUrl(@NonNull AdWebView view, String url, boolean isRedirect)
      {
        Uri uri = Uri.parse(url);

        if (isPostrollUri(uri))
        {
          switch (uri.getHost())
          {
            case "start":
              showVideo();
              break;
            case "restart":
              restartVideo();
              break;
            case "close":
              closeAd();
              break;
          }

          clientWebView.notifyNativeCallComplete();
          return true;
        }
        else if (isRedirect && showAd(ad, ClickTarget.resolve(ad, url)))
        {
          trackClick("postroll");
          return true;
        }
        else
        {
          return super.shouldOverrideUrl(view, url, isRedirect);
        }
      }

      @Override
      public void onError(@NonNull AdWebView view, @NonNull AdError code,
          @Nullable String description, @Nullable String failingUrl)
      {
        VideoAdController.this.onError(code);
      }

      private boolean isPostrollUri(Uri uri)
      {
        return "videopostroll".equals(uri.getScheme());
      }
    });

    webView.setVisibility(View.GONE);

    view.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    webView.loadAd(ad, html);
  }

  /**
   * Skip ends playback, tracking SKIP only when an end card follows. Mute changes drive the video
   * and the tracking, and the call-to-action opens the ad. The overlay's readiness counts one step
   * toward the ad being ready.
   */
  private void setupOverlay(@NonNull AdContentView view)
  {
    overlay = (VideoViewOverlay) view.findViewById(R.id.ilm_video_interstitial_overlay);

    overlay.initialize(ad.getTimeToSkip(), ad.isAutoplaySoundEnabled(), endMode, ad.getBanner(),
        videoView.getVideoEventReporter(), new VideoViewOverlay.VideoViewOverlayListener()
        {
          @Override
          void onSkip()
          {
            if (endMode == 1)
            {
              trackEvent(VideoEvent.SKIP);
            }

            onPlaybackEnded();
          }

          @Override
          void onMuteChanged(boolean muted)
          {
            if (muted)
            {
              videoView.mute();
              trackEvent(VideoEvent.MUTE);
            }
            else
            {
              trackEvent(VideoEvent.UNMUTE);
              videoView.unmute();
            }
          }

          @Override
          void onCallToAction(String action)
          {
            if (showAd(ad, ClickTarget.fromAdvertisement(ad, action)))
            {
              trackClick("banner");
            }
          }

          @Override
          void onReady()
          {
            progressTimer.countDown();
          }

          @Override
          void onError(AdError error)
          {
            VideoAdController.this.onError(error);
          }

          @Override
          void onOverlayShown()
          {
            trackEvent(VideoEvent.SHOW_OVERLAY);
          }

          @Override
          void onOverlayHidden()
          {
            trackEvent(VideoEvent.HIDE_OVERLAY);
          }
        });
  }

  /**
   * endMode 1 shows the end card and 0 closes the ad; setForceVisible(false) runs first in both
   * cases.
   */
  @UiThread
  private void onPlaybackEnded()
  {
    setForceVisible(false);

    switch (endMode)
    {
      case 1:
        showEndCard();
        break;
      case 0:
        closeAd();
        break;
    }
  }

  @UiThread
  private void showVideo()
  {
    videoActive = true;
    webViewShowing = false;
    videoView.play();
    prerollView.setVisibility(View.GONE);
    videoView.setVisibility(View.VISIBLE);
    overlay.setVisibility(View.VISIBLE);
  }

  @UiThread
  private void showEndCard()
  {
    videoActive = false;
    webViewShowing = true;
    videoView.pause();
    endCardView.setVisibility(View.VISIBLE);
    videoView.setVisibility(View.GONE);
    overlay.hideControls();
  }

  /**
   * Finishes the hosting activity if it is still alive and not already finishing, then reports the
   * ad hidden either way.
   */
  private void closeAd()
  {
    if (activityRef != null)
    {
      Activity activity = activityRef.get();
      if (activity != null && !activity.isFinishing())
      {
        activity.finish();
      }
    }

    notifyHidden();
  }

  @UiThread
  private void restartVideo()
  {
    videoView.setVisibility(View.VISIBLE);
    endCardView.setVisibility(View.GONE);
    loadTrackingEvents();
    videoView.replay();
  }

  @Override
  public void onStart()
  {
    if (Validator.isAboveOrEqualsToAndroid19())
    {
      AdContentView view = getView();

      if (view != null)
      {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      }
    }

    if (videoActive)
    {
      videoView.play();
    }
  }

  @Override
  public void onActivityAttached(Activity activity)
  {
    activityRef = new WeakReference<>(activity);
  }

  @Override
  public void onOrientationChanged(int currentOrientation)
  {
    super.onOrientationChanged(currentOrientation);

    if (overlay != null)
    {
      overlay.onOrientationChanged();
    }
  }

  @Override
  public void onWindowFocus(boolean hasFocus)
  {
    videoView.pause();

    if (forceVisible)
    {
      trackEvent(VideoEvent.PAUSE);
    }
  }

  @Override
  public boolean isFullscreen()
  {
    return !webViewShowing;
  }

  @Override
  public void onStop()
  {
    overlay = null;

    if (videoView != null)
    {
      videoView.stop();
      videoView = null;
    }

    if (prerollView != null)
    {
      prerollView.destroy();
      prerollView = null;
    }

    if (endCardView != null)
    {
      endCardView.destroy();
      endCardView = null;
    }
  }

  private void trackEvent(VideoEvent videoEvent)
  {
    VideoTracker.trackEvent(videoEvent, ad);
  }

  private void trackEvent(VideoEvent videoEvent, Map<String, Object> params)
  {
    VideoTracker.trackEventWithParams(videoEvent, ad, params);
  }

  private void trackClick(String origin)
  {
    Map<String, Object> params = new HashMap<>();
    params.put("origin", origin);
    trackEvent(VideoEvent.CLICK_THRU, params);
  }

  private void trackProgress(int percent, List<String> urls)
  {
    VideoTracker.trackProgress(ad, percent, urls);
  }

  /**
   * Runs when progressTimer completes. Tracking events are loaded first, then notifyAdReady is
   * posted to the callback executor instead of running on the current thread.
   */
  private void scheduleTracking()
  {
    loadTrackingEvents();

    TaskManager.create()
        .runOn(ThreadPools.mainQueue())
        .withAction(new TaskAction()
        {
          public void run() throws Throwable
          {
            notifyAdReady(ad);
          }
        }).execute();
  }

  @VisibleForTesting
  void loadTrackingEvents()
  {
    if (trackingData == null)
    {
      return;
    }

    List<Pair<String, String>> progressUrls = trackingData.getProgressUrls();

    if (progressUrls == null)
    {
      return;
    }

    trackingEvents = new ConcurrentSkipListMap<Integer, List<String>>();

    for (Pair<String, String> mapping : progressUrls)
    {
      int percent = parseTimeToPercent(mapping.getSecond());
      trackingEvents.putIfAbsent(percent, new ArrayList<String>());
      trackingEvents.get(percent).add(mapping.getFirst());
    }
  }

  /**
   * Accepts "N%" or an h:m:s.ms time, which needs four numeric fields and truncates toward zero.
   * For example, "00:00:05.000" with a duration of 20000 gives 5000 * 100 / 20000 = 25.
   */
  private int parseTimeToPercent(String time)
  {
    int percent;

    if (time.endsWith("%"))
    {
      percent = Integer.parseInt(time.substring(0, time.length() - 1));
    }
    else
    {
      String[] timeUnits = time.split(":|\\.");
      int millis = Integer.parseInt(timeUnits[0]) * 60 * 60 * 1000 + Integer.parseInt(timeUnits[1]) *
          60 * 1000 + Integer.parseInt(timeUnits[2]) * 1000 + Integer.parseInt(timeUnits[3]);
      percent = millis * 100 / videoView.getDuration();
    }

    return percent;
  }

  /**
   * Posts the error to the callback executor, the same way readiness is reported.
   */
  private void onError(final AdError error)
  {
    TaskManager.create().runOn(ThreadPools.mainQueue()).withAction(new TaskAction()
    {
      @Override
      public void run() throws Throwable
      {
        notifyError(error);
      }
    }).execute();
  }

  /**
   * Readiness counts one step toward the ad being ready, start, resume and pause toggle
   * forceVisible and are tracked, and progress fires the percent-based tracking.
   */
  @VisibleForTesting
  NorneRaVideoView.VideoListener videoListener = new NorneRaVideoView.VideoListener()
  {
    @Override
    public void onVideoLoaded()
    {
      progressTimer.countDown();
    }

    @Override
    public void onFirstPlay()
    {
      trackEvent(VideoEvent.IMPRESSION);
    }

    @Override
    public void onStarted()
    {
      setForceVisible(true);
      trackEvent(VideoEvent.START);
    }

    @Override
    public void onResumed()
    {
      setForceVisible(true);
      trackEvent(VideoEvent.RESUME);
    }

    @Override
    public void onPaused()
    {
      setForceVisible(false);
      trackEvent(VideoEvent.PAUSE);
    }

    @Override
    public void onProgress(int position)
    {
      // Once playback passes a non-negative skip time, isFullscreen reports false.
      if (position >= ad.getTimeToSkip() && ad.getTimeToSkip() >= 0)
      {
        webViewShowing = true;
      }

      if (trackingEvents == null || trackingEvents.isEmpty())
      {
        return;
      }

      // For example, position 10000 of 40000 gives 25, so every remaining key up to 25 fires in
      // ascending order. Each is removed, so it fires once per loading of the events.
      int percent = 100 * position / videoView.getDuration();
      int firstPercent;
      while (!trackingEvents.isEmpty() && (firstPercent = trackingEvents.firstKey()) <= percent)
      {
        trackProgress(firstPercent, trackingEvents.get(firstPercent));
        trackingEvents.remove(firstPercent);
      }
    }

    // Brings the video and overlay back in front of the end card.
    @Override
    public void onReplay()
    {
      trackEvent(VideoEvent.RESTART);
      videoActive = true;
      videoView.setVisibility(View.VISIBLE);
      overlay.setVisibility(View.VISIBLE);
      endCardView.setVisibility(View.GONE);
    }

    @Override
    public void onFirstQuartile()
    {
      trackEvent(VideoEvent.FIRST_QUARTILE);
    }

    @Override
    public void onMidpoint()
    {
      trackEvent(VideoEvent.MIDPOINT);
    }

    @Override
    public void onThirdQuartile()
    {
      trackEvent(VideoEvent.THIRD_QUARTILE);
    }

    // A natural end tracks COMPLETE and the impression, then ends playback the same way a skip
    // does.
    @Override
    public void onCompleted()
    {
      trackEvent(VideoEvent.COMPLETE);
      trackImpression();
      onPlaybackEnded();
    }

    @Override
    public void onStopped(int furthestPosition)
    {
      Map<String, Object> params = new HashMap<>();
      params.put(VideoEvent.TIME_SPENT_VIEWING.toString(), String.valueOf(furthestPosition));
      trackEvent(VideoEvent.TIME_SPENT_VIEWING, params);
    }

    @Override
    public void onError(AdError error, String message)
    {
      Map<String, Object> params = new HashMap<>();
      params.put(VideoEvent.ERROR.toString(), message);
      trackEvent(VideoEvent.ERROR, params);
      VideoAdController.this.onError(error);
    }
  };
}
