/*
 * A FrameLayout that tracks its own attachment, visibility and orientation, and reports each
 * change first to an overridable protected hook and then to registered listeners. Visibility is
 * recomputed by checkVisibilityHasChanged from view visibility callbacks, global layout passes and
 * screen on/off events. Only a difference from the cached value is reported. The layout and screen
 * listeners are added in onAttachedToWindow and removed in onDetachedFromWindow. The listener set
 * is created on first add and dropped once it empties.
 */
package com.nornera.android.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.ViewUtils;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.core.util.ConnectivityChecker;

import java.util.concurrent.CopyOnWriteArraySet;

public class EnhancedView extends FrameLayout {

  /**
   * Every callback has an empty default body, so a subclass overrides only the events it needs.
   */
  public static class EnhancedViewListener {
    public void onAttachmentChanged(EnhancedView view, boolean isAttachedToWindow) {}

    public void onVisibilityChanged(EnhancedView view, boolean isVisible) {}

    public void onOrientationChanged(EnhancedView view, int orientation) {}
  }

  /**
   * Null whenever no listener is registered, which is why every notify loop checks for null. The
   * set ignores duplicate adds, and its copy-on-write iteration tolerates a listener adding or
   * removing listeners during a callback.
   */
  @Nullable
  @VisibleForTesting
  protected CopyOnWriteArraySet<EnhancedViewListener> mListeners;
  private boolean mVisible;
  private boolean mAttached;
  private int mOrientation;
  private ConnectivityChecker mScreenHelper;
  private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
  private ConnectivityChecker.ScreenStateListener mScreenStateListener;

  public EnhancedView(Context context) {
    super(context);
    init();
  }

  public EnhancedView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public EnhancedView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @SuppressLint("NewApi")
  public EnhancedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    mVisible = ViewUtils.isVisible(this);
    mAttached = ViewUtils.isViewAttached(this);
    // Starting as undefined means the first configuration change that carries a defined
    // orientation is always reported.
    mOrientation = Configuration.ORIENTATION_UNDEFINED;

    SdkEnvironment.initialize(getContext());
    mScreenHelper = AdsServices.getConnectivityChecker();
  }

  public void addEnhancedViewListener(EnhancedViewListener enhancedViewListener) {
    if (mListeners == null) {
      mListeners = new CopyOnWriteArraySet<>();
    }
    mListeners.add(enhancedViewListener);
  }

  public void removeEnhancedViewListener(EnhancedViewListener enhancedViewListener) {
    if (mListeners == null) {
      return;
    }
    mListeners.remove(enhancedViewListener);
    // Nulling the emptied set returns the view to the no-listener state that the notify loops
    // skip.
    if (mListeners.isEmpty()) {
      mListeners = null;
    }
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // A configuration change that keeps the orientation, such as a locale switch, passes this
    // check without any callback.
    if (mOrientation != newConfig.orientation) {
      mOrientation = newConfig.orientation;
      onOrientationChanged(mOrientation);
      if (mListeners != null) {
        for (EnhancedViewListener listener : mListeners) {
          listener.onOrientationChanged(this, mOrientation);
        }
      }
    }
  }

  public int getOrientation() {
    return mOrientation;
  }

  protected void onOrientationChanged(int orientation) {

  }

  @Override
  protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    checkVisibilityHasChanged();
  }

  /**
   * Several triggers funnel here, so repeated calls must be cheap and silent. For example, with a
   * cached true and a layout pass that still finds the view visible, nothing fires. If the view
   * turns hidden, the hook and then each listener receive false once.
   */
  private void checkVisibilityHasChanged() {
    boolean visible = ViewUtils.isVisible(this);
    if (mVisible != visible) {
      mVisible = visible;

      onVisibilityChanged(mVisible);

      if (mListeners != null) {
        for (EnhancedViewListener listener : mListeners) {
          listener.onVisibilityChanged(this, mVisible);
        }
      }
    }
  }

  public boolean isVisible() {
    return mVisible;
  }

  protected void onVisibilityChanged(boolean visible) {

  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    mAttached = true;

    // Turning the screen on or off may change whether the view is visible
    if (mScreenStateListener == null) {
      // The null check keeps a second attach without a detach from registering a duplicate screen
      // listener.
      mScreenStateListener = new ConnectivityChecker.ScreenStateListener() {
        @Override
        public void onScreenStateChanged(boolean screenOn) {
          checkVisibilityHasChanged();
        }
      };
      mScreenHelper.addScreenStateListener(mScreenStateListener);
    }

    if (mOnGlobalLayoutListener == null) {
      mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          checkVisibilityHasChanged();
        }
      };
      // The layout listener catches visibility changes that produce no view visibility callback,
      // such as the view being moved or clipped during layout.
      getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    // Listeners hear about attachment before any visibility change that the attach causes.
    notifyAttachmentChanged();
    checkVisibilityHasChanged();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    mAttached = false;

    // The listeners are unregistered and nulled, so a later attach registers fresh ones.
    if (mScreenStateListener != null) {
      mScreenHelper.removeScreenStateListener(mScreenStateListener);
      mScreenStateListener = null;
    }
    if (mOnGlobalLayoutListener != null) {
      ViewUtils.removeGlobalLayoutListener(getViewTreeObserver(), mOnGlobalLayoutListener);
      mOnGlobalLayoutListener = null;
    }

    notifyAttachmentChanged();
    checkVisibilityHasChanged();
  }

  private void notifyAttachmentChanged() {
    if (mListeners != null) {
      for (EnhancedViewListener listener : mListeners) {
        listener.onAttachmentChanged(this, mAttached);
      }
    }
  }

  /**
   * Returns the flag kept by init and the attach/detach callbacks instead of asking the framework.
   */
  @Override
  public boolean isAttachedToWindow() {
    return mAttached;
  }
}
