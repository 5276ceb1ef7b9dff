package com.nornera.android.ads;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.nornera.android.ads.core.AdLoader;
import com.nornera.android.ads.core.AdStateHolder;
import com.nornera.android.ads.core.AdViewConfig;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.ViewAdPresenter;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.ads.util.AdLoadTimer;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.CancelableTask;
import com.nornera.android.core.util.ConnectivityChecker;
import com.nornera.android.core.util.TimeComparator;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Proxy that allows your activity or fragment to interact with the ads product.
 * <p/>
 * An AdManager instance contains these important components:
 * <p/>
 * <ul class="ul">
 * <li>The ad view;</li>
 * <li>The ad request to be used when refreshing the ads;</li>
 * <li>A refresher object that handles the refreshing mechanism of the ad;</li>
 * <li>An {@link AdManagerListener} callback;</li>
 * </ul>
 * <p/>
 * The {@link #loadAd(Context, AdRequest)} call returns immediately and asynchronously executes the
 * ad loading task. Once this task has been completed, either the {@link AdManagerListener#onAdViewReady(AdManager)}
 * or the {@link AdManagerListener#onAdError(AdManager, AdError)} will be called.
 */
@ApiAccess
public class AdManager {

  public static final String TAG = LogTags.forClass(AdManager.class);

  /**
   * Load states; isLoaded is true only in DEFAULT, and the refresher only runs from DEFAULT or
   * ON_AD_ERROR.
   */
  private static final int UNLOADED = 0;
  private static final int LOADING = 1;
  private static final int DEFAULT = 2;
  private static final int ON_AD_ERROR = 3;
  private static final int DESTROYED = 4;

  /**
   * Interval is in milliseconds: 30 * 1000 gives 30 seconds.
   */
  private static final int REFRESH_INTERVAL_DEFAULT = 30 * 1000;

  /**
   * Zero marks refresh as disabled; isRefreshEnabled compares against this value.
   */
  private static final int REFRESH_DISABLED = 0;

  // Variables declaration
  private int mLoadState;
  private View mAdView;
  private Advertisement mCurrentAd;
  private AdType mRequestedType;
  private AdManagerListener mAdManagerListener;
  private ViewAdPresenter mAdViewManager;
  private ViewabilityTracker mViewabilityTracker;
  private boolean mIsAdViewable;
  private AdContentProvider mAdViewManagerBuilder;
  @VisibleForTesting
  private long mRequestCompletedTimestamp;
  private long mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
  @VisibleForTesting
  private AdRequest mAdRequest;
  private String mAdUnitId;
  @VisibleForTesting
  private long mRequestStartedTimestamp;
  private ErrorNotifier errorNotifier;
  private AdStateHolder adRequestManager;
  private RefreshScheduler mAdRefresher;
  private AdLoadTimer adLoadTimer;

  /**
   * Creates a new ad manager.
   * @param adContentProvider the ad content provider for displaying the ad into a view
   * @param adType one of {@link AdType}
   * @param viewabilityTracker the viewability tracker to use in order to check the visibility of the
   *                           ad view
   * @param adManagerListener the listener for this ad manager
   */
  public AdManager(AdContentProvider adContentProvider,
                   AdType adType,
                   ViewabilityTracker viewabilityTracker,
                   AdManagerListener adManagerListener) {
    mViewabilityTracker = (viewabilityTracker != null) ? viewabilityTracker :
        new ViewabilityTracker();
    mIsAdViewable = false;
    errorNotifier = CommonServices.getErrorNotifier();
    mAdRefresher = new RefreshScheduler(this);
    mAdManagerListener = adManagerListener;
    mRequestedType = adType;
    mAdViewManagerBuilder = adContentProvider;
    adRequestManager = AdsServices.getAdStateHolder();
    adLoadTimer = new AdLoadTimer();
    mLoadState = UNLOADED;
  }

  /**
   * @see #loadAd(Context, AdRequest)
   */
  public final void loadAd(@NonNull Context context) {
    AdRequest adRequest = null;

    // Before initialization the request stays null
    if (AdsModules.adsModule.isInitialized()) {
      adRequest = new AdRequest();
    }

    loadAd(context, adRequest);
  }

  /**
   * Begins the process to fetch the ad view.
   * When the ad view is ready, either the {@link AdManagerListener#onAdViewReady(AdManager)} or
   * the {@link AdManagerListener#onAdError(AdManager, AdError)} will be called.
   * <p/>
   * If the ad request has no ad unit ID, the one set with {@link #setAdUnitId(String)} is used.
   *
   * @param context The application context or the activity context
   * @param adRequest An optional ad request object
   */
  public final void loadAd(@NonNull Context context, AdRequest adRequest) {
    adLoadTimer.start();

    // Initialize the SDK before fetching the shared services
    SdkEnvironment.initialize(context);

    // Services are fetched again after initialization because the ones taken in the constructor
    // may predate it.
    errorNotifier = CommonServices.getErrorNotifier();
    adRequestManager = AdsServices.getAdStateHolder();

    mRequestStartedTimestamp = SystemClock.elapsedRealtime();

    DevLogger.i("Loading ad view" + (adRequest != null ? ". " + adRequest : ""));

    // When validation fails the error is already reported here, so the method just returns.
    if (!mustRequestNewAd()) {
      return;
    }

    // Any pending refresh is cancelled first so a scheduled task cannot fire while this load is
    // handled.
    mAdRefresher.pause();

    mAdRequest = adRequest;
    // If an ad request has been provided without an adUnitId we set the Ad Unit ID
    // with the one set on this manager
    if (mAdRequest != null && mAdRequest.getAdUnitId() == null){
      adRequest.setAdUnitId(mAdUnitId);
    }

    // A new request goes out only once the refresh interval has passed since the last completion.
    // Otherwise the wait is the remainder: with 30000 ms interval and 12000 ms elapsed, refresh is
    // scheduled in 18000 ms.
    if (TimeComparator.hasElapsed(mRequestCompletedTimestamp, SystemClock.elapsedRealtime(),
        mRefreshInterval)) {
      requestAd(context, new AdRequestParams(getType(), mAdRequest));
    } else {
      long elapsedTime = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
      mAdRefresher.startRefresh(mRefreshInterval - elapsedTime);
    }
  }

  // Ad loading
  private void requestAd(@NonNull Context context, AdRequestParams requestParams) {
    mLoadState = LOADING;

    // Callbacks come back through this loader; a config may change the refresh interval before the
    // ad is bound.
    AdLoader<AdResponse> loader = new AdLoader<AdResponse>(context, requestParams, new AdResponseParser()) {
      @Override
      public void onAdLoaded(AdResponse response) {
        final Advertisement currentAdvertisement = response.getAdvertisement();
        final AdViewConfig config = response.getConfig();

        if (config != null) {
          handleConfig(config);
        }
        if (currentAdvertisement != null) {
          handleAdvertisement(currentAdvertisement);
        }
      }

      @Override
      public void onAdFailed(AdError error) {
        // Failure counts as a completed request so the retry respects the refresh interval.
        mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
        mLoadState = ON_AD_ERROR;
        notifyAdError(error);
        mAdRefresher.start();
      }

      private void handleConfig(AdViewConfig config) {
        // Sets refresh
        setRefreshInterval(config.getRefreshRate());
      }

      private void handleAdvertisement(final Advertisement advertisement) {
        loadFrom(advertisement);
      }
    };

    adRequestManager.startLoading(loader);
  }

  /**
   * The current presenter is reused when it can handle the new content type; otherwise it is
   * stopped and a new one built. Failures are reported as INTERNAL_ERROR to the listener.
   */
  public void loadFrom(Advertisement advertisement) {
    try {
      ViewAdPresenter newAdViewManager;
      if (mAdViewManager == null){
        newAdViewManager = mAdViewManagerBuilder.provideAd(advertisement).getContent();
      } else {
        if (mAdViewManager.canHandleContentType(advertisement.getContentType())){
          newAdViewManager = mAdViewManager;
        } else {
          mAdViewManager.onStop();
          newAdViewManager = mAdViewManagerBuilder.provideAd(advertisement).getContent();
        }
      }
      newAdViewManager.bind(advertisement, mAdViewManagerInterface);
      // Assigned only after bind succeeds, so a failed bind leaves the previous presenter in
      // place.
      mAdViewManager = newAdViewManager;
    } catch (Throwable ex) {
      errorNotifier.notifyError(TAG, ex, AdsModules.adsModule);
      mLoadState = ON_AD_ERROR;
      mAdRefresher.start();
      if (mAdManagerListener != null) {
        mAdManagerListener.onAdError(AdManager.this, AdError.INTERNAL_ERROR);
      }
    }
  }

  /**
   * Checks run in order and each failure reports its own error; a call while LOADING is ignored
   * without notifying the listener.
   */
  private boolean mustRequestNewAd() {
    if (!Validator.isValidSDKVersion()) {
      onValidationError("loadAd() failed. Invalid SDK version.",
          AdError.INVALID_SDK_VERSION);
      return false;
    }

    if (!AdsModules.adsModule.isInitialized()) {
      onValidationError("loadAd() failed. The SDK is in a invalid state. " +
          "Check the log for the error that caused it", AdError.INTERNAL_ERROR);
      return false;
    }

    // Unlike the other checks, a destroyed manager does not start the refresher.
    if (mLoadState == DESTROYED) {
      DevLogger.w("loadAd() failed. Ad view already destroyed");
      notifyAdError(AdError.INVALID_REQUEST);
      return false;
    }

    if (mLoadState == LOADING) {
      DevLogger.w("loadAd() was ignored. Ad view is already loading.");
      return false;
    }

    try {
      AdValidator.validateAdManager(this);
    } catch (AdvertisementException e) {
      onValidationError("loadAd() failed. Invalid request with error: "
          + e.getMessage(), AdError.INVALID_REQUEST);
      return false;
    }

    return true;
  }

  private void onValidationError(String errorMessage, AdError adError) {
    mLoadState = ON_AD_ERROR;
    DevLogger.w(errorMessage);
    notifyAdError(adError);
    mAdRefresher.start();
  }

  // Listeners
  public void onVisualizationRegistered() {
    if (mAdViewManager != null) {
      mAdViewManager.onVisualizationRegistered();
    }
  }

  /**
   * Refresh runs only while the ad view has focus; edit mode in layout tools is skipped.
   */
  private void onVisibilityChanged(View view, boolean isAdViewable) {
    if (view.isInEditMode() || !Validator.isValidSDKVersion()) {
      return;
    }

    if (isAdViewable) {
      mAdRefresher.resume();
    } else {
      mAdRefresher.pause();
    }
  }

  private void notifyAdError(AdError error) {
    DevLogger.w("AdManager error: (" + error + ")");
    adLoadTimer.stop(mCurrentAd, false);
    if (mAdManagerListener != null) {
      mAdManagerListener.onAdError(AdManager.this, error);
    }
  }

  /**
   * Call this method to resume the ad refresh mechanism manually. Typically you should call this
   * method from a paired call to the {@link AdManager#pause} method.
   * If the ad won't refresh anymore for some reason you should call {@link AdManager#loadAd(Context, AdRequest)}
   * to kick start the refresh mechanism once again.
   * <p/>
   * Calling this method while a refresh is already scheduled will have no effect.
   */
  public void resume() {
    if (!Validator.isValidSDKVersion()) {
      return;
    }
    else {
      mAdRefresher.resume();
    }
  }

  /**
   * Call this method to pause the ad refresh mechanism manually.
   * <p/>
   * Calling this method if the ad was already paused will have no effect.
   */
  public void pause() {
    if (!Validator.isValidSDKVersion()) {
      return;
    }
    else {
      mAdRefresher.pause();
    }
  }

  /**
   * Destroy the AdView and its related resources
   */
  public void destroy() {
    if (!Validator.isValidSDKVersion()) {
      return;
    }
    else {
      // Setting the interval to zero also makes isRefreshable false, so no later refresh can be
      // scheduled.
      mLoadState = DESTROYED;
      mAdRefresher.pause();
      mViewabilityTracker.clear();
      setRefreshInterval(REFRESH_DISABLED);
      if (mAdView != null) {
        mAdView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * @return whether an ad has already been loaded or not
   */
  public final boolean isLoaded() {
    return mLoadState == DEFAULT;
  }

  /**
   * Set the refresh interval in seconds
   *
   * @param refreshInterval
   *          Interval in seconds
   */
  private void setRefreshInterval(long refreshInterval) {
    mRefreshInterval = refreshInterval;
  }

  /**
   * Get the refresh interval in milliseconds
   *
   * @return refreshInterval
   *          Interval in milliseconds
   */
  private long getRefreshInterval() {
    return mRefreshInterval;
  }


  /**
   * Enable/disable the refresh mechanism
   *
   * @param refreshEnabled
   *          true for enable or false for disable
   */
  public void setRefreshEnabled(boolean refreshEnabled) {
    if (refreshEnabled) {
      mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
    } else {
      mRefreshInterval = REFRESH_DISABLED;
    }
  }

  /**
   * Returns whether the refresh mechanism is enabled.
   *
   * @return {@code true} if refresh is enabled, {@code false} otherwise.
   */
  public boolean isRefreshEnabled() {
    return mRefreshInterval != REFRESH_DISABLED;
  }

  /**
   * Returns the type of ad this ad manager requests.
   * @return the type of the ad
   */
  public final AdType getType() {
    return mRequestedType;
  }

  /**
   * Sets the type of ad this ad manager requests.
   * @param adType the type of the ad
   */
  public final void setType(AdType adType) {
    mRequestedType = adType;
  }

  /**
   * Set the ad unit ID for the view. It is used when the provided AdRequest has no ad unit ID.
   *
   * @param adUnitId
   *          Application ad unit ID.
   */
  public void setAdUnitId(String adUnitId) {
    mAdUnitId = adUnitId;
  }

  /**
   * Returns the ad view.
   *
   * @return the ad view.
   */
  public View getAdView() {
    return mAdView;
  }

  /**
   * Sets the callback to ad view.
   *
   * @param mAdManagerListener
   *          The ad view callback.
   */
  public void setAdManagerListener(AdManagerListener mAdManagerListener) {
    this.mAdManagerListener = mAdManagerListener;
  }

  // Private interface AdManager
  private ViewAdPresenter.ViewAdListener mAdViewManagerInterface = new ViewAdPresenter.ViewAdListener() {

    @Override
    public final void onAdViewReady(final Advertisement advertisement, View view) {
      // Marks completion so loadAd can measure the interval from when the ad was shown.
      mRequestCompletedTimestamp = SystemClock.elapsedRealtime();

      // Stop tracking the previous ad if a different one is being shown
      if (mCurrentAd != null && mCurrentAd != advertisement) {
        mViewabilityTracker.release(mCurrentAd);
      }

      // Viewability starts false for each new ad until the tracker reports focus.
      mIsAdViewable = false;
      mAdView = view;
      mCurrentAd = advertisement;

      mViewabilityTracker.track(advertisement, view, new ViewabilityTracker.ViewabilityListener() {

        @Override
        public void onViewable() {
          onVisualizationRegistered();
        }

        @Override
        public void onFocusChange(boolean hasFocus) {
          mIsAdViewable = hasFocus;
          onVisibilityChanged(mAdView, mIsAdViewable);
        }
      });

      mLoadState = DEFAULT;
  
      adLoadTimer.stop(advertisement, true);

      DevLogger.i("Ad view is ready");
      // A fresh ad restarts the countdown from the full interval instead of any paused remainder.
      mAdRefresher.resetInterval();
      mAdRefresher.start();

      if (mAdManagerListener != null) {
        mAdManagerListener.onAdViewReady(AdManager.this);
      }
    }

    @Override
    public boolean shouldShowAd(Advertisement advertisement) {
      return mViewabilityTracker.isViewable(advertisement);
    }

    // Showing the ad is reported to the listener as leaving the application.
    @Override
    public void onAdShown() {
      if (mAdManagerListener != null) {
        mAdManagerListener.onAdLeftApplication(AdManager.this);
      }
    }

  };

  /**
   * This internal refresh scheduler is responsible for scheduling ad view refreshes, given an
   * specific time interval.<br/><br/>
   * The refresh mechanism can be {@link #pause() paused}, {@link #resume() resumed} or fully
   * {@link #start() started}.<br/><br/>
   * On all cases, a refresh won't actually happen if the ad manager is not in a valid state. See
   * {@link #isRefreshable} for specific details.<br/><br/>
   * <p/>
   * When resuming or pausing the refresh, the calculation of the remaining time until the next
   * refresh takes into account the time elapsed since the refresh was last scheduled.
   */
  private static class RefreshScheduler {

    private AdManager adManager;
    private ErrorNotifier errorNotifier;
    private long refreshStartedTimestamp; // The moment when a refresh task was last scheduled
    private AtomicBoolean refreshScheduled = new AtomicBoolean(false);
    private long remainingInterval;
    private CancelableTask refreshTask;
    private ConnectivityChecker connectionChecker;

    RefreshScheduler(AdManager adManager) {
      this.remainingInterval = adManager.getRefreshInterval();
      this.adManager = adManager;
      this.errorNotifier = adManager.errorNotifier;
      this.connectionChecker = AdsServices.getConnectivityChecker();
    }

    /**
     * A refresh will only be scheduled if the ad manager is in a valid state -- i.e. it has a
     * ad view that is viewable, refresh is enabled and the ad is loaded or has failed
     */
    private boolean isRefreshable(@Nullable AdManager manager) {
      return manager != null && manager.mAdView != null && manager.isRefreshEnabled()
          && manager.mIsAdViewable && (manager.isLoaded() || manager.mLoadState == ON_AD_ERROR);
    }

    /**
     * Checked when the task fires; it also requires connectivity, and an ad in ON_AD_ERROR may
     * reload without being viewable.
     */
    private boolean isResumable(@Nullable AdManager manager) {
      return manager != null && manager.mAdView != null && connectionChecker.isConnected()
          && (manager.mIsAdViewable || manager.mLoadState == ON_AD_ERROR);
    }

    /**
     * Starts the refresh scheduling. If successful, a ad view refresh task will be scheduled with
     * the current refresh interval of the ad manager. If the refresh was already started, calling
     * this method has no effect.<br/><br/>
     * The refresh won't actually run if the ad manager became invalid at the time it fires-off.
     *
     * @return true if the refresh scheduling was started with success, or false otherwise
     * @see #isRefreshable(AdManager)
     */
    public boolean start() {
      return adManager != null && startRefresh(adManager.getRefreshInterval());
    }

    /**
     * Starts the refresh scheduling. If successful, a ad view refresh task will be scheduled with
     * the specified time interval in milliseconds. If the refresh was already started, calling this
     * method has no effect.<br/><br/>
     * The refresh won't actually run if the ad manager became invalid at the time it fires-off.
     * Calling this method also overwrites the current remaining interval.
     *
     * @param interval the scheduled ad refresher interval, in milliseconds
     * @return true if the refresh scheduling was started with success, or false otherwise
     * @see #isRefreshable(AdManager)
     */
    public boolean startRefresh(long interval) {
      boolean scheduled = scheduleRefresh(interval);
      if (scheduled) {
        remainingInterval = interval;
        DevLogger.i("Ad view refresh was started. Will refresh in " + interval + "ms.");
      }
      return scheduled;
    }

    /**
     * Resumes the ad view refresh, if paused before. The ad view refresh will be scheduled with the
     * remaining interval previously set.<br/><br/>
     * The remaining interval is initialized with the ad manager's refresh interval when created,
     * and is only updated on {@link #pause() pause}, {@link #resetInterval() resetInterval},
     * {@link #startRefresh(long) startRefresh} or {@link #start() start} method calls.
     * <p/>
     * The refresh won't actually run if the ad manager became invalid at the time it fires-off.
     *
     * @return true if the refresh scheduling was resumed with success, or false otherwise
     */
    public boolean resume() {
      boolean scheduled = scheduleRefresh(remainingInterval);
      if (scheduled) {
        DevLogger.i("Ad view refresh was resumed. Will refresh in " + remainingInterval + "ms.");
      }
      return scheduled;
    }

    /**
     * Pauses the ad view refresh, if previously started or resumed. When paused, the refresh can be
     * resumed with the previously set remaining interval.<br/><br/>
     * The remaining interval is initialized with the ad manager's refresh interval when created,
     * and is only updated on {@link #pause() pause}, {@link #resetInterval() resetInterval},
     * {@link #startRefresh(long) startRefresh} or {@link #start() start} method calls.
     *
     * @return true if the refresh scheduling was paused with success, or false otherwise
     */
    public boolean pause() {
      // Elapsed time since scheduling is subtracted so resume waits only for what is left: 30000
      // ms scheduled and paused after 10000 ms leaves 20000 ms. The result never goes below zero.
      boolean paused = cancelRefresh();
      if (paused) {
        long elapsedTime = SystemClock.elapsedRealtime() - refreshStartedTimestamp;
        remainingInterval = Math.max(0, remainingInterval - elapsedTime);
        DevLogger.i("Ad view refresh was paused " + remainingInterval + "ms before refreshing.");
      }
      return paused;
    }

    public void resetInterval() {
      remainingInterval = adManager.getRefreshInterval();
    }

    private boolean scheduleRefresh(long interval) {
      // compareAndSet ensures only one task is scheduled even if start and resume race.
      if (isRefreshable(adManager) && refreshScheduled.compareAndSet(false, true)) {
        refreshTask = new CancelableTask() {
          @Override
          public void run() {
            // Cleared before loading so the reload can schedule the next refresh.
            refreshScheduled.set(false);
            refreshTask = null;
            try {
              if (isResumable(adManager)) {
                adManager.loadAd(adManager.getAdView().getContext(), adManager.mAdRequest);
              } else {
                DevLogger.i("Ad view refresh was canceled. Ad view is not visible.");
              }
            } catch (Throwable ex) {
              errorNotifier.notifyError(TAG, ex, AdsModules.adsModule);
            }
          }
        };
        TaskManager.create().runOn(ThreadPools.backgroundQueue()).withAction(refreshTask)
            .withDelay(interval).withModule(AdsModules.adsModule).execute();

        refreshStartedTimestamp = SystemClock.elapsedRealtime();

        return true;
      }
      return false;
    }

    private boolean cancelRefresh() {
      // Returns false when nothing was scheduled, so pause then leaves the remaining interval
      // unchanged.
      if (refreshScheduled.compareAndSet(true, false)) {
        if (refreshTask != null) {
          refreshTask.cancel();
          refreshTask = null;
        }
        return true;
      }
      return false;
    }
  }
}
