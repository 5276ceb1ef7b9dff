/*
 * Draws the controls laid over a playing video ad and turns taps on them into callbacks on a
 * VideoViewOverlayListener. The controls are a skip countdown, a mute toggle and an optional
 * call-to-action banner. initialize must be called once after construction: it inflates the
 * layout, wires each control, counts the animated elements into pendingSteps, and only then builds
 * the show and hide step counters from that count. Events from a VideoProgressMonitor show the
 * controls on play, hide them three seconds of playback later, and keep the mute icon in step with
 * the volume. onReady fires only after initialize has finished and any banner icon has downloaded.
 */
package com.nornera.android.ads.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.NativeAdAssets;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.StepCounter;
import com.nornera.android.core.util.ColorUtils;

public class VideoViewOverlay extends FrameLayout
{
  /**
   * A no-op base whose methods the owner overrides selectively. The default instance held in
   * overlayListener keeps callbacks harmless until initialize supplies a real listener.
   */
  static class VideoViewOverlayListener
  {

    void onSkip()
    {
    }

    void onMuteChanged(boolean muted)
    {
    }

    void onCallToAction(String action)
    {
    }

    void onReady()
    {
    }

    void onError(AdError error)
    {
    }

    void onOverlayShown()
    {
    }

    void onOverlayHidden()
    {
    }
  }

  private static final String TAG = LogTags.forClass(VideoViewOverlay.class);

  /**
   * Latest position reported by the progress monitor, in the same units as hideAt; the two are
   * compared to auto-hide the controls.
   */
  private int currentProgress;
  /**
   * Playback position at which visible controls are hidden again. It is set when a show completes
   * and reset to 0 on restart.
   */
  private int hideAt;

  private NativeAdAssets adContent;
  @VisibleForTesting
  public View                         banner;
  @VisibleForTesting
  public ImageView                    muteButton;
  @VisibleForTesting
  public VideoCountdownButton         countdownButton;
  @VisibleForTesting
  public VideoProgressMonitor         progressTracker;
  @VisibleForTesting
  public VideoProgressMonitor.Listener progressListener;
  @VisibleForTesting
  public boolean                      muted;
  @VisibleForTesting
  public VideoViewOverlayListener     overlayListener = new VideoViewOverlayListener();
  /**
   * Set at the end of initialize under the instance lock; together with bannerLoaded it decides
   * when onReady fires.
   */
  private boolean ready;
  /**
   * Set by the first successful icon download; it stays false when there is no banner.
   */
  private boolean bannerLoaded;
  /**
   * Becomes true only once every show animation has started and onShowComplete has run.
   * hideControls clears it at once, so a tap while the controls are still fading out starts a new
   * show.
   */
  private boolean controlsVisible;

  /**
   * Blocks overlapping hides. It is cleared only when the hide counter completes, so a second
   * hideControls call before every element has faded is ignored.
   */
  private boolean hiding;
  private StepCounter showTimer;
  private StepCounter hideTimer;
  // Number of overlay elements whose animation must report before a show or hide completes.
  private int pendingSteps;

  private ErrorNotifier logger;

  public VideoViewOverlay(Context context)
  {
    super(context);
  }

  public VideoViewOverlay(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public VideoViewOverlay(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Every setup step that increments pendingSteps runs before createTimers, which reads the final
   * count: 3 with a banner, 2 without. The click listener toggles between showing and hiding and
   * reports the change. Any exception becomes INTERNAL_ERROR instead of reaching the view system.
   */
  public void initialize(int skipDuration, boolean autoplaySoundEnabled, int videoActionButtonType,
      NativeAdAssets assets, VideoProgressMonitor progressTracker,
      final VideoViewOverlayListener listener)
  {
    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context
        .LAYOUT_INFLATER_SERVICE);
    // The inflated layout must be attached before the findViewById calls below, which look up the
    // banner, countdown and mute views inside it.
    addView(layoutInflater.inflate(R.layout.ilm_video_overlay, null));

    if (assets != null)
    {
      adContent = assets;
      // Only the banner matching the current orientation is filled and animated; the other layout
      // variant waits for an orientation change.
      banner = getCurrentOrientationBanner();
      setupBanner(banner, adContent);
      pendingSteps++;
    }

    this.overlayListener = listener;
    this.progressTracker = progressTracker;
    this.logger = CommonServices.getErrorNotifier();

    setupProgressListener();
    // The initial mute state is the inverse of autoplay sound. setupMuteButton reads this field
    // for its icon, so it must be set first.
    muted = !autoplaySoundEnabled;

    setupCountdown(skipDuration, progressTracker, videoActionButtonType);
    setupMuteButton();

    setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          if (controlsVisible)
          {
            hideControls();
            overlayListener.onOverlayHidden();
          }
          else
          {
            showControls();
            overlayListener.onOverlayShown();
          }
        } catch (Throwable error)
        {
          logger.notifyError(TAG, error, AdsModules.adsModule);
          listener.onError(AdError.INTERNAL_ERROR);
        }
      }
    });

    createTimers();

    // This block shares the instance lock with the icon-download callback, so whichever of the two
    // finishes last sees both flags set, and onReady fires once.
    synchronized (this)
    {
      ready = true;
      notifyIfReady();
    }
  }

  /**
   * Both counters start at pendingSteps and reset to that count when they complete. Each show or
   * hide cycle therefore needs one countDown per animated element before onShowComplete or
   * onHideComplete runs.
   */
  private void createTimers()
  {
    showTimer = new StepCounter()
    {
      @Override
      protected void onComplete()
      {
        setCount(pendingSteps);
        onShowComplete();
      }
    };

    showTimer.setCount(pendingSteps);

    hideTimer = new StepCounter()
    {
      @Override
      protected void onComplete()
      {
        setCount(pendingSteps);
        onHideComplete();
      }
    };

    hideTimer.setCount(pendingSteps);
  }

  /**
   * A tap on the countdown forwards to onSkip. The button counts as one animated element in
   * pendingSteps.
   */
  private void setupCountdown(int skipDuration, VideoProgressMonitor tracker, int videoActionButtonType)
  {
    countdownButton = (VideoCountdownButton) findViewById(R.id.ilm_video_countdown_button);
    countdownButton.initialize(skipDuration, tracker, videoActionButtonType);
    countdownButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          overlayListener.onSkip();
        } catch (Throwable error)
        {
          logger.notifyError(TAG, error, AdsModules.adsModule);
          overlayListener.onError(AdError.INTERNAL_ERROR);
        }
      }
    });

    pendingSteps++;
  }

  /**
   * The icon reflects the current muted flag. A tap flips the state and reports it, and the button
   * counts as one animated element.
   */
  private void setupMuteButton()
  {
    muteButton = (ImageView) findViewById(R.id.ilm_video_overlay_mute_button);
    muteButton.setImageResource(getMuteButtonResId());

    muteButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          // The flag and icon change before the listener call, so the listener receives the new
          // value.
          setMute(!muted);
          overlayListener.onMuteChanged(muted);
        } catch (Throwable error)
        {
          logger.notifyError(TAG, error, AdsModules.adsModule);
          overlayListener.onError(AdError.INTERNAL_ERROR);
        }
      }
    });

    pendingSteps++;
  }

  private void setMute(boolean mute)
  {
    muted = mute;
    muteButton.setImageResource(getMuteButtonResId());
  }

  private void notifyIfReady()
  {
    if (ready && isBannerReady())
    {
      overlayListener.onReady();
    }
  }

  /**
   * True when there is no banner and no icon has loaded, or when a banner exists and its icon has
   * loaded. A banner whose icon is still downloading, or failed to download, keeps the overlay
   * from reporting ready.
   */
  private boolean isBannerReady()
  {
    return (banner != null) == bannerLoaded;
  }

  public void onOrientationChanged()
  {
    refreshBanner();
  }

  /**
   * Visible controls are hidden first. When the ad has a banner, the view for the new orientation
   * is filled and parked off-screen, ready for the next showControls.
   */
  private void refreshBanner()
  {
    if (controlsVisible)
    {
      hideControls();
    }

    if (banner != null)
    {
      banner = getCurrentOrientationBanner();
      setupBanner(banner, adContent);
    }
  }

  private View getCurrentOrientationBanner()
  {
    View banner;

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      banner = findViewById(R.id.ilm_video_banner_landscape);
    }
    else
    {
      banner = findViewById(R.id.ilm_video_banner_portrait);
    }

    return banner;
  }

  /**
   * The banner is left fully transparent and shifted down by its own height. That is the start
   * state the show animation slides up from.
   */
  public void setupBanner(final View banner, final NativeAdAssets assets)
  {
    final TextView callToAction = (TextView) banner.findViewById(R.id
        .ilm_video_banner_call_to_action);
    callToAction.setText(assets.getCallToAction());
    callToAction.setEnabled(true);
    // Touch feedback only: returning false lets the click listener below still receive the tap.
    callToAction.setOnTouchListener(new OnTouchListener()
    {
      public boolean onTouch(View view, MotionEvent motionEvent)
      {
        try
        {
          // Alpha is scaled down on press and back up on release or cancel; for example 255
          // becomes 153 on down and 255 again on up.
          Drawable buttonDrawable = callToAction.getBackground();
          switch (motionEvent.getAction())
          {
            case MotionEvent.ACTION_DOWN:
            {
              if (Validator.isAboveOrEqualsToAndroid19())
              {
                // Darken the button.
                int alpha = (int) (buttonDrawable.getAlpha() * 0.6);
                buttonDrawable.setAlpha(alpha);
              }
              break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
              if (Validator.isAboveOrEqualsToAndroid19())
              {
                // Restore the button's color.
                int alpha = (int) (buttonDrawable.getAlpha() / 0.6);
                buttonDrawable.setAlpha(alpha);
              }
              break;
            }
          }
        }
        catch (Throwable error)
        {
          logger.notifyError(TAG, error, AdsModules.adsModule);
        }

        return false;
      }
    });

    callToAction.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          overlayListener.onCallToAction("call_to_action");
        } catch (Throwable error)
        {
          logger.notifyError(TAG, error, AdsModules.adsModule);
        }
      }
    });

    ImageView icon = (ImageView) banner.findViewById(R.id.ilm_video_banner_icon);
    loadIcon(icon, callToAction, assets.getIconUrl());
    TextView title = (TextView) banner.findViewById(R.id.ilm_video_banner_title);
    title.setText(assets.getTitle());
    TextView description = (TextView) banner.findViewById(R.id
        .ilm_video_banner_description);
    description.setText(assets.getDescription());

    banner.setAlpha(0);

    // A banner that has not been laid out yet reports height 0. It is measured without constraints
    // to find the height to offset by; otherwise the laid-out height is used.
    if (banner.getHeight() == 0)
    {
      banner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      banner.setTranslationY(banner.getMeasuredHeight());
    }
    else
    {
      banner.setTranslationY(banner.getHeight());
    }
  }

  @VisibleForTesting
  public void loadIcon(final ImageView icon, final TextView callToAction, String url)
  {
    ImageViewDownloadManager.with(getContext())
        .load(url)
        .listener(new ResponseCallback<Void>()
        {
          @Override
          public void onSuccess(Void response)
          {
            int color = ColorUtils.getDominantColor(((BitmapDrawable) icon.getDrawable()).getBitmap());

            // From API 22 the themed getDrawable overload and setTint are used. Older versions
            // apply the colour through a PorterDuff SRC colour filter instead.
            if (Validator.isAboveOrEqualsToAndroid22())
            {
              Drawable backgroundDrawable =
                  getResources().getDrawable(R.drawable.rounded_rectangle_button, null);
              backgroundDrawable.setTint(color);
              callToAction.setBackground(backgroundDrawable);
            }
            else
            {
              Drawable backgroundDrawable =
                  getResources().getDrawable(R.drawable.rounded_rectangle_button);
              backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC);
              callToAction.setBackgroundDrawable(backgroundDrawable);
            }

            int textColor = ColorUtils.getContrastColor(color);
            callToAction.setTextColor(textColor);

            if (!bannerLoaded)
            {
              synchronized (VideoViewOverlay.this)
              {
                bannerLoaded = true;
                notifyIfReady();
              }
            }
          }

          @Override
          public void onError(ApiError error)
          {
            overlayListener.onError(AdError.INVALID_RESOURCE);
          }
        })
        .into(icon);
  }

  /**
   * Play shows the controls, and each position update hides them once playback reaches hideAt. A
   * restart clears both the position and that deadline. Volume changes update the mute state and
   * icon.
   */
  private void setupProgressListener()
  {
    progressListener = new VideoProgressMonitor.Listener()
    {
      @Override
      public void onPositionChanged(int position)
      {
        currentProgress = position;

        // For example, controls that finish showing at 12000 set hideAt to 15000, and the first
        // update at or past 15000 starts the hide.
        if (controlsVisible && currentProgress >= hideAt)
        {
          hideControls();
        }
      }

      @Override
      public void onPlay()
      {
        showControls();
      }

      @Override
      public void onRestart()
      {
        currentProgress = 0;
        hideAt = 0;
      }

      @Override
      public void onVolumeChanged(int candidateVolume)
      {
        // Only the icon and the muted flag change here. onMuteChanged is not called, so volume
        // changes produce no mute tracking.
        if (candidateVolume <= 0)
        {
          setMute(true);
        }
        else
        {
          setMute(false);
        }
      }
    };

    progressTracker.addListener(progressListener);
  }

  @DrawableRes
  private int getMuteButtonResId()
  {
    return muted ? R.drawable.ilm_mute_button : R.drawable.ilm_volume_button;
  }

  /**
   * Returns early when the controls are already shown. Each element fades in over 500 and counts
   * down when its animation starts, not when it ends. Visibility is restored in onAnimationStart
   * because hideControls left the buttons GONE and the banner INVISIBLE.
   */
  private void showControls()
  {
    if (controlsVisible)
    {
      return;
    }

    countdownButton.animate()
        .setDuration(500)
        .alpha(1)
        .setListener(new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationStart(Animator animation)
          {
            countdownButton.setVisibility(View.VISIBLE);
            showTimer.countDown();
          }
        })
        .start();

    muteButton.animate()
        .setDuration(500)
        .alpha(1)
        .setListener(new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationStart(Animator animation)
          {
            muteButton.setVisibility(View.VISIBLE);
            showTimer.countDown();
          }
        })
        .start();

    // The banner slides up from its offset to 0 while fading in. Without a banner only two
    // countdowns arrive, which matches pendingSteps.
    if (banner != null)
    {
      banner.animate()
          .setDuration(500)
          .translationY(0)
          .alpha(1)
          .setListener(new AnimatorListenerAdapter()
          {
            @Override
            public void onAnimationStart(Animator animation)
            {
              banner.setVisibility(View.VISIBLE);
              showTimer.countDown();
            }
          })
          .start();
    }
  }

  /**
   * Countdowns happen on animation end, so hiding stays true until every element has finished
   * fading. controlsVisible is cleared straight away, so a play event or tap can begin a new show
   * during the hide.
   */
  public void hideControls()
  {
    if (hiding)
    {
      return;
    }

    hiding = true;

    countdownButton.animate()
        .setDuration(500)
        .alpha(0)
        .setListener(new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(Animator animation)
          {
            countdownButton.setVisibility(View.GONE);
            hideTimer.countDown();
          }
        })
        .start();

    muteButton.animate()
        .setDuration(500)
        .alpha(0)
        .setListener(new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(Animator animation)
          {
            muteButton.setVisibility(View.GONE);
            hideTimer.countDown();
          }
        })
        .start();

    if (banner != null)
    {
      banner.animate()
          .setDuration(500)
          .translationY(banner.getHeight())
          .alpha(0)
          .setListener(new AnimatorListenerAdapter()
          {
            @Override
            public void onAnimationEnd(Animator animation)
            {
              banner.setVisibility(View.INVISIBLE);
              hideTimer.countDown();
            }
          })
          .start();
    }

    controlsVisible = false;
  }

  private void onShowComplete()
  {
    controlsVisible = true;
    // The controls hide again once playback is 3 seconds further along.
    hideAt = currentProgress + 3000;
  }

  private void onHideComplete()
  {
    hiding = false;
  }
}
