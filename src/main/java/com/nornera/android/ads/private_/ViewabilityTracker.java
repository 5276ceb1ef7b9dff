/*
 * Measures on-screen time of ad views and marks each ad attached once it has been fully visible
 * long enough. There is one AdViewTimer per Advertisement. Views map weakly to timers, and views
 * not yet attached wait in a separate map. Listeners sit on the root of the last tracked view:
 * each pre-draw schedules one check 200 ms later on the main thread. That check resumes, starts or
 * pauses each timer, and reschedules itself while a fully visible ad is still short of its
 * minimum. release and clear pause a timer, dispatch its impression and drop it from every map.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ClockProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * <p>
 * Tracks the visibility of the ad and dispatches impressions when the ad criteria is met.
 * </p>
 */
public class ViewabilityTracker
{

  public interface ViewabilityListener
  {
    void onViewable();

    void onFocusChange(boolean hasFocus);
  }

  private static final String logTag = LogTags.forClass(ViewabilityTracker.class);

  @NonNull
  private final ViewabilityChecker visibilityChecker;
  private ErrorNotifier errorLogger;
  private AdSession adSession;
  private ClockProvider clockProvider;

  @NonNull
  private final Handler handler;

  @NonNull
  private final ViewabilityCheckRunnable checkRunnable;

  /**
   * True while a check is posted but has not run yet; it keeps at most one check pending.
   */
  private boolean scheduled;

  /**
   * Keyed by Advertisement equality, this map holds timers strongly until release or clear. The
   * view maps use weak keys, so a collected view drops out without any cleanup.
   */
  @VisibleForTesting HashMap<Advertisement, AdViewTimer> trackers;
  @VisibleForTesting WeakHashMap<View, AdViewTimer> trackedViews;
  @VisibleForTesting WeakHashMap<View, AdViewTimer> viewsAwaitingAttach;
  /**
   * Only one root is observed at a time. Tracking a view in another window moves the listeners to
   * that window's root.
   */
  @VisibleForTesting @NonNull WeakReference<View> rootView;
  @VisibleForTesting ViewTreeObserver.OnPreDrawListener preDrawListener;
  @VisibleForTesting ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

  /**
   * Creates a new instance of {@link ViewabilityTracker} using a default {@link ViewabilityChecker}
   */
  public ViewabilityTracker()
  {
    this(new ViewabilityChecker());
  }

  /**
   * Creates a new instance of {@link ViewabilityTracker}
   *
   * @param visibilityChecker checker used to measure how much of each ad view is visible
   */
  public ViewabilityTracker(@NonNull ViewabilityChecker visibilityChecker)
  {
    this.visibilityChecker = visibilityChecker;
    this.errorLogger = CommonServices.getErrorNotifier();
    this.adSession = AdsServices.getConfigController();
    this.clockProvider = CommonServices.getClockProvider();

    this.trackers = new HashMap<>();
    this.trackedViews = new WeakHashMap<>();
    this.viewsAwaitingAttach = new WeakHashMap<>();
    this.rootView = new WeakReference<>(null);

    checkRunnable = new ViewabilityCheckRunnable();
    // Posting to the main looper makes every check run on the UI thread, as its view reads
    // require.
    this.handler = new Handler(Looper.getMainLooper());
    this.scheduled = false;

    this.preDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
      @Override public boolean onPreDraw()
      {
        try
        {
          scheduleCheck();
        }
        catch (Throwable t)
        {
          errorLogger.notifyError(logTag, t, AdsModules.adsModule);
          // Returning false cancels the current drawing pass, so a failing check skips one frame
          // instead of propagating.
          return false;
        }

        return true;
      }
    };

    // The focus listener needs API 18. On older devices it stays null, and focus loss does not
    // pause the timers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener()
      {
        @Override public void onWindowFocusChanged(boolean hasWindowFocus)
        {
          try
          {
            // Only loss of focus is handled here. After focus returns, the next visibility check
            // resumes the timers.
            if (!hasWindowFocus)
            {
              // Pause all trackers while the window has no focus

              for (AdViewTimer tracker : trackers.values())
              {
                tracker.pauseTracking();
              }
            }
          }
          catch (Throwable t)
          {
            errorLogger.notifyError(logTag, t, AdsModules.adsModule);
          }
        }
      };
    }
  }

  public void track(@NonNull Advertisement advertisement, @NonNull View adView)
  {
    track(advertisement, adView, null);
  }

  public void track(@NonNull Advertisement advertisement, @NonNull View adView, ViewabilityListener viewabilityListener)
  {
    // The same view with the same ad is a no-op. A different ad on a reused view falls through and
    // takes over that view's entry.
    if (trackedViews.containsKey(adView) &&
      trackedViews.get(adView).getAd()
        .equals(advertisement))
    {
      // View is already being tracked
      return;
    }

    AdViewTimer tracker = trackers.get(advertisement);

    if (tracker == null)
    {
      // The listener is used only when the timer is created. A later call for the same ad with
      // another listener keeps the first one.
      tracker = new AdViewTimer(advertisement, adSession.getConfig(), clockProvider, viewabilityListener);
      trackers.put(advertisement, tracker);
    }

    if (ViewUtils.isViewAttached(adView))
    {
      trackView(adView, tracker);
    }
    else
    {
      // Ad view is not attached yet.
      // We need to wait for the view to be attached so we can set up the PreDrawListeners

      viewsAwaitingAttach.put(adView, tracker);
      // The listener removes itself first so it runs only once. If the ad was released meanwhile,
      // its awaiting entry is gone and nothing gets tracked.
      adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
      {
        @Override public void onViewAttachedToWindow(View v)
        {
          try
          {
            v.removeOnAttachStateChangeListener(this);

            AdViewTimer tracker = viewsAwaitingAttach.remove(v);

            if (tracker != null)
            {
              trackView(v, tracker);
            }
          }
          catch (Throwable t)
          {
            errorLogger.notifyError(logTag, t, AdsModules.adsModule);
          }
        }

        @Override public void onViewDetachedFromWindow(View v)
        {
          // Don't care
        }
      });
    }
  }

  private void trackView(@NonNull View adView, @NonNull AdViewTimer tracker)
  {
    View newRootView = adView.getRootView();

    // On a new root, the listeners move off the old root. If they cannot be added because the new
    // observer is dead, the timer is attached at once without any visibility being measured.
    if (!newRootView.equals(rootView.get()))
    {
      removeListeners(rootView.get(), preDrawListener, windowFocusListener);
      rootView = new WeakReference<>(newRootView);

      if (!addListeners(newRootView, preDrawListener, windowFocusListener))
      {
        tracker.attach(adView.getContext());
      }
    }

    // Drops any earlier view of this timer so each ad keeps one view, for example when the same ad
    // is rebound to a new view.
    if (trackedViews.containsValue(tracker))
    {
      trackedViews.values().remove(tracker);
    }

    trackedViews.put(adView, tracker);

    scheduleCheck();
  }

  /**
   * The context comes from the current root. It is null when no root is tracked or the root was
   * collected.
   */
  public void release(@NonNull Advertisement advertisement)
  {
    AdViewTimer tracker = trackers.get(advertisement);
    if (tracker != null)
    {
      disposeTracker(getRootContext(), tracker);
    }
  }

  private void disposeTracker(@Nullable Context context, @NonNull AdViewTimer tracker)
  {
    // Pausing first closes the running time span before the impression is dispatched. All awaiting
    // entries for the timer are removed, since one ad may be waiting on several views.
    tracker.pauseTracking();
    tracker.dispatchImpression(context);

    if (trackedViews.containsValue(tracker))
    {
      trackedViews.values().remove(tracker);
    }

    if (viewsAwaitingAttach.containsValue(tracker))
    {
      viewsAwaitingAttach.values().removeAll(Collections.singleton(tracker));
    }

    trackers.remove(tracker.getAd());
    tracker.release();
  }

  public boolean isViewable(Advertisement advertisement)
  {
    AdViewTimer tracker = trackers.get(advertisement);

    return tracker != null && tracker.isAttached();
  }

  public void clear()
  {
    removeListeners(rootView.get(), preDrawListener, windowFocusListener);
    // After this, later trackView calls register no listeners, because both fields stay null.
    preDrawListener = null;
    windowFocusListener = null;

    Context context = getRootContext();

    // Iterates over a copy because disposeTracker removes entries from trackers, which would break
    // direct iteration.
    for (AdViewTimer tracker : new ArrayList<>(trackers.values()))
    {
      disposeTracker(context, tracker);
    }

    trackers.clear();
    trackedViews.clear();
    viewsAwaitingAttach.clear();
  }

  @Nullable
  private Context getRootContext()
  {
    View rootView = this.rootView.get();
    return rootView != null ? rootView.getContext() : null;
  }

  /**
   * Returns false when nothing could be registered, meaning no root or a dead observer. With null
   * listeners it still returns true.
   */
  private static boolean addListeners(@Nullable View rootView, @Nullable ViewTreeObserver.OnPreDrawListener preDrawListener, @Nullable ViewTreeObserver.OnWindowFocusChangeListener windowFocusChangeListener)
  {
    if (rootView == null)
    {
      return false;
    }

    ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();

    if (!viewTreeObserver.isAlive())
    {
      // Object is not alive.
      // Do nothing here
      return false;
    }

    if (preDrawListener != null)
    {
      viewTreeObserver.addOnPreDrawListener(preDrawListener);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
      windowFocusChangeListener != null)
    {
      viewTreeObserver.addOnWindowFocusChangeListener(windowFocusChangeListener);
    }

    return true;
  }

  private static boolean removeListeners(@Nullable View rootView, @Nullable ViewTreeObserver.OnPreDrawListener preDrawListener, @Nullable ViewTreeObserver.OnWindowFocusChangeListener windowFocusChangeListener)
  {
    // A null pre-draw listener, as after clear, means nothing is removed.
    if (rootView == null || preDrawListener == null)
    {
      return false;
    }

    ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();

    if (!viewTreeObserver.isAlive())
    {
      // Object is not alive.
      // Do nothing here
      return false;
    }

    viewTreeObserver.removeOnPreDrawListener(preDrawListener);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusChangeListener);
    }

    return true;
  }

  private void scheduleCheck()
  {
    // Views that are only waiting to attach don't count as tracked, so they alone never start
    // checks.
    if (scheduled || trackedViews.isEmpty())
    {
      // if we already scheduled one an it didn't run yet or if
      // there's nothing being tracked yet, do nothing.

      return;
    }

    scheduled = true;

    handler.postDelayed(checkRunnable, 200L);
  }

  class ViewabilityCheckRunnable implements Runnable
  {
    @Override public void run()
    {
      try
      {
        // The flag is cleared first so that scheduleCheck, called inside this run, can post the
        // next check.
        scheduled = false;

        boolean recheck = false;

        for (Map.Entry<View, AdViewTimer> entry :
          trackedViews.entrySet())
        {
          if (checkView(entry.getKey(), entry.getValue()))
          {
            recheck = true;
          }
        }

        if (recheck)
        {
          // At least one visible ad has not met its minimum viewable duration yet,
          // so check again later.

          scheduleCheck();
        }
      }
      catch (Throwable t)
      {
        errorLogger.notifyError(logTag, t, AdsModules.adsModule);
      }
    }

    private boolean checkView(@Nullable View adView, @Nullable AdViewTimer tracker)
    {
      if (adView == null || tracker == null)
      {
        return false;
      }

      boolean requeueCheck = false;

      // The timer's required visibility percentage decides which state the view is in.
      int viewability = visibilityChecker.getVisibilityState(adView, tracker.getVisibilityPercent());

      // 3: ad view fully viewable, 2: partially viewable
      if (viewability == 3)
      {
        tracker.resumeTracking();

        if (!tracker.isAttached())
        {
          // For example, with a 1000 ms minimum and 600 ms seen so far, the check is requeued
          // every 200 ms. Once the total reaches 1000 ms, the timer is attached with the view's
          // context.
          if (visibilityChecker.isAtLeast(tracker.getTotalViewTime(), tracker.getMinViewableDuration()))
          {
            tracker.attach(adView.getContext());
          }
          else
          {
            // The minimum viewable duration was not reached yet; check again later.
            requeueCheck = true;
          }
        }
      }
      else if (viewability == 2)
      {
        tracker.startTracking();
      }
      else
      {
        tracker.pauseTracking();
      }

      // Only a fully visible ad that is not yet attached requeues. Every other state waits for the
      // next pre-draw to schedule a check.
      return requeueCheck;
    }
  }

}
