/*
 * A closeable layout that hosts one ad at a time and hands its rendering to a presenter chosen
 * from the ad's content type. Construction reads the optional XML attributes and, when no type or
 * a native type is requested, creates a native presenter at once. Later loadFrom calls keep the
 * presenter if it already matches the new ad's kind, or stop it and build a new one. The single
 * mAdViewController field is the shared state: lifecycle, visibility, window, orientation, touch
 * and close events are forwarded to it, and each forward is skipped while it is null. Click
 * listeners are collected in a set and fanned out by one internal listener.
 */
package com.nornera.android.ads.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.mraid.MraidAdController;
import com.nornera.android.ads.nativeads.NativeAdContentView;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.InlineWebAdRenderer;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.ads.private_.VideoAd;
import com.nornera.android.ads.video.VideoAdController;
import com.nornera.android.ads.views.CloseableLayout;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogTags;

import java.util.concurrent.CopyOnWriteArraySet;

@ApiAccess
public class AdContentView extends CloseableLayout
{

  private static final String TAG = LogTags.forClass(AdContentView.class);

  /**
   * Current presenter. It is null until init creates a native one or the first load creates one
   * for the ad's type, and it is replaced only by the load methods or the test setter.
   */
  private AdPresenter mAdViewController;
  private ErrorNotifier mErrorNotifier;
  private OnClickListener mOnClickListener;
  /**
   * Listeners added through setOnClickListener. The set is created on the first call, so it stays
   * null until then. The copy-on-write set drops duplicate instances and lets a listener be added
   * while a click is being dispatched.
   */
  private  CopyOnWriteArraySet<OnClickListener> mClickListenerSet;
  /**
   * Type requested through the XML attribute or setType. During construction, init reads it only
   * to decide whether to create the native presenter up front, so a later setType does not change
   * the presenter.
   */
  private AdType mRequestedType;

  public AdContentView(Context context)
  {
    super(context);
    init(context, null);
  }

  public AdContentView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs);
  }

  public AdContentView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @SuppressLint("NewApi")
  public AdContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  /**
   * Shared by all four constructors, so every instance gets the dispatching listener, the XML
   * settings and the error notifier whichever way it was built.
   */
  private void init(Context context, @Nullable AttributeSet attrs)
  {
    mOnClickListener = new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The set is created on the first setOnClickListener call, so a click before then reaches
        // no listener.
        if (mClickListenerSet != null)
        {
          for (OnClickListener clickListener : mClickListenerSet)
          {
            clickListener.onClick(view);
          }
        }
      }
    };

    if (attrs != null)
    {
      final TypedArray typedArray =
          context.obtainStyledAttributes(attrs, R.styleable.ilmBaseAdView);

      // The default -1 means the attribute is absent. In that case mRequestedType stays null and
      // the native presenter is created below.
      int adTypeAttr = typedArray.getInt(R.styleable.ilmBaseAdView_ilmAdType, -1);
      if (adTypeAttr != -1)
      {
        mRequestedType = AdType.getByAttr(adTypeAttr);
      }
      // Close settings fall back to the layout's current values, so leaving out either attribute
      // keeps the base class default.
      setCloseEnabled(typedArray.getBoolean(R.styleable.ilmBaseAdView_ilmCloseEnabled, isCloseEnabled()));

      int closeGravity = typedArray.getInt(R.styleable.ilmBaseAdView_ilmCloseButtonGravity, getCloseButtonGravity());
      setCloseButtonGravity(closeGravity);

      // A TypedArray must be recycled after use, and every value has already been read by this
      // point.
      typedArray.recycle();
    }

    // A null type counts as native, so a view inflated without ilmAdType or built in code starts
    // with a native presenter. Other types wait for loadFrom to pick one.
    if (mRequestedType == null || mRequestedType.isNative())
    {
      mAdViewController = new NativeAdContentView(this, attrs);
    }

    mErrorNotifier = CommonServices.getErrorNotifier();
  }

  /**
   * Any throwable from picking or binding a presenter is reported to the error notifier and turned
   * into INTERNAL_ERROR on the listener, so a bad ad never propagates out of this call.
   */
  protected void loadFrom(Advertisement ad, @NonNull AdPresenter.AdListener listener)
  {
    try
    {
      loadFromAdvertisement(ad, listener);
    }
    catch (Throwable t)
    {
      mErrorNotifier.notifyError(TAG, t, AdsModules.adsModule);
      listener.onAdError(AdError.INTERNAL_ERROR);
    }
  }

  private void loadFromAdvertisement(Advertisement ad, @NonNull AdPresenter.AdListener listener)
  {
    // A content type other than these three matches no case, so the presenter is left as it was
    // and the listener hears nothing.
    switch (ad.getContentType())
    {
      case "video":
        loadFromVideoAd((VideoAd) ad, listener);
        break;
      case "display":
        loadFromDisplayAd((DisplayAdvertisement) ad, listener);
        break;
      case "native":
        loadFromNativeAd((NativeAdvertisement) ad, listener);
        break;
    }
  }

  private void loadFromVideoAd(VideoAd videoAd, @NonNull AdPresenter.AdListener listener)
  {
    VideoAdController videoController;
    //No controller yet
    if (mAdViewController == null)
    {
      videoController = new VideoAdController(this);
    }
    //Reuse the current controller
    else if (mAdViewController instanceof VideoAdController)
    {
      videoController = (VideoAdController) mAdViewController;
    }
    //New ad type
    else
    {
      // A presenter of another kind is stopped before it is dropped. The display and native paths
      // below repeat this pattern.
      mAdViewController.onStop();
      videoController = new VideoAdController(this);
    }

    videoController.bind(videoAd, listener);
    mAdViewController = videoController;
  }

  private void loadFromDisplayAd(DisplayAdvertisement displayAdvertisement, @NonNull AdPresenter.AdListener listener)
  {
    // MRAID ads go through the MRAID controller, the rest through the inline web renderer;
    // each branch follows the same reuse-or-replace rule as video.
    if (displayAdvertisement.hasMraidScript())
    {
      MraidAdController mraidController;
      //No controller yet
      if (mAdViewController == null)
      {
        mraidController = new MraidAdController(this);
      }
      //Reuse the current controller
      else if (mAdViewController instanceof MraidAdController)
      {
        mraidController = (MraidAdController) mAdViewController;
      }
      //New ad type
      else
      {
        mAdViewController.onStop();
        mraidController = new MraidAdController(this);
      }

      mraidController.bind(displayAdvertisement, listener);
      mAdViewController = mraidController;
    }
    else
    {
      InlineWebAdRenderer inlineWebAdRenderer;
      //No controller yet
      if (mAdViewController == null)
      {
        inlineWebAdRenderer = new InlineWebAdRenderer(this);
      }
      //Reuse the current controller
      else if (mAdViewController instanceof InlineWebAdRenderer)
      {
        inlineWebAdRenderer = (InlineWebAdRenderer) mAdViewController;
      }
      //New ad type
      else
      {
        mAdViewController.onStop();
        inlineWebAdRenderer = new InlineWebAdRenderer(this);
      }

      inlineWebAdRenderer.bind(displayAdvertisement, listener);
      mAdViewController = inlineWebAdRenderer;
    }
  }

  private void loadFromNativeAd(NativeAdvertisement nativeAd, @NonNull AdPresenter.AdListener listener)
  {
    NativeAdContentView nativeAdContentView;
    //No controller yet
    if (mAdViewController == null)
    {
      // Built without attributes here, unlike the native presenter created in init from the XML
      // attributes.
      nativeAdContentView = new NativeAdContentView(this, null);
    }
    //Reuse the current controller
    else if (mAdViewController instanceof NativeAdContentView)
    {
      nativeAdContentView = (NativeAdContentView) mAdViewController;
    }
    //New ad type
    else
    {
      mAdViewController.onStop();
      nativeAdContentView = new NativeAdContentView(this, null);
    }

    nativeAdContentView.bind(nativeAd, listener);
    mAdViewController = nativeAdContentView;

  }

  /**
   * Each call re-registers the internal dispatcher with the base view and adds the given listener
   * to the set instead of replacing earlier ones. Passing null still registers the dispatcher but
   * adds nothing and removes nothing.
   */
  @Override
  public void setOnClickListener(OnClickListener listener)
  {
    /** Injects the dispatching listener into the base view */
    super.setOnClickListener(mOnClickListener);

    /* Adds the listener to the set of click listeners**/
    if(mClickListenerSet == null)
    {
      mClickListenerSet = new CopyOnWriteArraySet<>();
    }
    if (listener != null)
    {
      mClickListenerSet.add(listener);
    }
  }

  public final AdType getType()
  {
    return mRequestedType;
  }

  public final void setType(AdType adType)
  {
    mRequestedType = adType;
  }

  @Override
  protected final void onClose()
  {
    // The view is hidden before the presenter is told, so it is already gone when notifyHidden
    // runs.
    setVisibility(View.GONE);
    if (mAdViewController != null)
    {
      mAdViewController.notifyHidden();
    }
  }

  /**
   * Call on Activity#onBackPressed(), to check if this ad view has some custom behavior.
   *
   * @return true if you want this event to be consumed by this container
   */
  public boolean onBackPressed()
  {
    // The event is consumed only while a presenter exists and reports itself fullscreen. Otherwise
    // false lets the activity handle back.
    return mAdViewController != null && mAdViewController.isFullscreen();
  }

  public void resume()
  {
    if (mAdViewController != null)
    {
      mAdViewController.onStart();
    }
  }

  public void pause(boolean isFinishing)
  {
    if (mAdViewController != null)
    {
      // Passes the activity's finishing flag through onWindowFocus. resume maps to onStart and
      // destroy maps to onStop.
      mAdViewController.onWindowFocus(isFinishing);
    }
  }

  public void destroy()
  {
    if (mAdViewController != null)
    {
      mAdViewController.onStop();
    }
  }

  @Override
  public void onOrientationChanged(int orientation)
  {
    super.onOrientationChanged(orientation);
    if (mAdViewController != null)
    {
      mAdViewController.onOrientationChanged(orientation);
    }
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (mAdViewController != null)
    {
      // Attaching sends true and detaching sends false to onMuteChanged, and in both cases the
      // base class runs first.
      mAdViewController.onMuteChanged(true);
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if (mAdViewController != null)
    {
      mAdViewController.onMuteChanged(false);
    }
  }

  @Override
  protected void onVisibilityChanged(boolean isVisible)
  {
    super.onVisibilityChanged(isVisible);
    if (mAdViewController != null)
    {
      mAdViewController.onVisibilityChanged(isVisible);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(@NonNull MotionEvent event)
  {
    if (mAdViewController != null)
    {
      // Records the coordinates of every touch event passing through the layout, then defers to
      // the default interception, so the event still reaches the children as before.
      mAdViewController.setTouchPoint(new PointF(event.getX(), event.getY()));
    }
    return super.onInterceptTouchEvent(event);
  }

  public boolean isAdPlaying()
  {
    // Returns the presenter's shouldLoad value, or false when there is no presenter.
    return mAdViewController != null && mAdViewController.shouldLoad();
  }

  public void onVisualizationRegistered()
  {
    if (mAdViewController != null)
    {
      mAdViewController.onContentViewReady(this);
    }
  }

  public void setActivity(Activity activity)
  {
    if (mAdViewController != null)
    {
      mAdViewController.onActivityAttached(activity);
    }
  }

  protected void setChildClickEnabled(boolean clickEnabled)
  {
    // Only a native presenter supports toggling clicks. With any other presenter, or none, the
    // call is ignored.
    if (mAdViewController != null && mAdViewController instanceof NativeAdContentView)
    {
      ((NativeAdContentView) mAdViewController).setClickEnabled(clickEnabled);
    }
  }


  /**
   * Test hooks that read or swap the presenter directly. They bypass the reuse-or-replace rule,
   * and swapping does not call onStop on the old presenter.
   */
  @VisibleForTesting
  protected final AdPresenter getAdViewController()
  {
    return mAdViewController;
  }

  @VisibleForTesting
  protected final void setAdViewController(AdPresenter adViewController)
  {
    mAdViewController = adViewController;
  }

}
