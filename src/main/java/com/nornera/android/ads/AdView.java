package com.nornera.android.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdLoader;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.core.AdStateHolder;
import com.nornera.android.ads.core.AdViewConfig;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.ads.views.EnhancedView;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.CancelableTask;
import com.nornera.android.core.util.ConnectivityChecker;
import com.nornera.android.core.util.TimeComparator;
import com.nornera.android.core.util.Validator;
import com.nornera.android.ads.util.AdLoadTimer;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * This is a view to display ads on your app. This view will contain an ad that
 * can be refreshed automatically, be pre-loaded and more. After initialising
 * this class and its attributes (included in the constructors), call
 * {@link AdView#loadAd(AdRequest)} or {@link #loadAd()} to download an ad.
 * </p>
 * <p>
 * Due to the non-persistent nature of the ad inside these views, we highly
 * recommend the usage of the methods {@link #pause(boolean)} and
 * {@link #resume()} in order to better manage system resources. In the
 * {@link android.app.Activity} this instance is initialised you should also call
 * {@link #pause(boolean)} and {@link #resume()} in their respective methods.
 * </p>
 */
@ApiAccess
public final class AdView extends AdContentView
{

    public static final String TAG = LogTags.forClass(AdView.class);

    /**
     * Load states; only DEFAULT, RESIZED and EXPANDED count as loaded, and DESTROYED makes every
     * later load fail.
     */
    private static final int UNLOADED = 0;

    private static final int LOADING = 1;

    private static final int DEFAULT = 2;

    private static final int RESIZED = 3;

    private static final int EXPANDED = 4;

    private static final int ON_AD_ERROR = 5;

    private static final int DESTROYED = 6;

    /**
     * A refresh interval of zero is what isRefreshEnabled treats as disabled, so canRefresh never
     * schedules.
     */
    private static final int REFRESH_DISABLED = 0;

    /**
     * Milliseconds; loadAd also uses it as the minimum gap between completed requests.
     */
    private static final int REFRESH_INTERVAL_DEFAULT = 30_000;

    protected static final boolean LOAD_ON_ATTACH_DEFAULT_VALUE = false;

    private AdLoadTimer adLoadTimer;

    // Manages ads requests
    private AdStateHolder adRequestManager;

    // Listener for lifecycle changes (eg: when a new ad is returned)
    private AdViewListener mAdViewListener;

    // Tracks view states
    private ViewabilityTracker mViewabilityTracker;

    // Schedules ad refresh
    private RefreshController mAdRefresher;

    private int mLoadState;

    private Advertisement mCurrentAd;

    private long mRefreshInterval;

    private boolean mLoadOnAttach;

    private String mAdUnitId;

    @VisibleForTesting
    private AdRequest mAdRequest;

    @VisibleForTesting
    private long mRequestStartedTimestamp;

    @VisibleForTesting
    private long mRequestCompletedTimestamp;

    /**
     * Ad that arrived while the view was expanded or resized; shown once onAdHidden sees the
     * collapse, and dropped by destroy.
     */
    private Advertisement mAdToLoadAfterCollapsing;

    private AdPresenter.AdListener mAdViewControllerInterface = new AdPresenter.AdListener()
    {
        @Override
        public final void onAdReady(Advertisement ad)
        {
            // Stamped before the refresh is scheduled so loadAd's elapsed check measures from this
            // success.
            mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
            mLoadState = DEFAULT;

            // The previous ad's tracking is released before the new one is tracked, so a single ad
            // is tracked at a time.
            if (mCurrentAd != null)
            {
                mViewabilityTracker.release(mCurrentAd);
            }

            // Track each view normally
            mViewabilityTracker.track(ad, AdView.this, new ViewabilityTracker.ViewabilityListener()
            {
                @Override
                public void onFocusChange(boolean hasFocus) {}

                @Override
                public void onViewable()
                {
                    onVisualizationRegistered();
                }
            });

            mCurrentAd = ad;
            adLoadTimer.stop(ad, true);
            DevLogger.i("AdView is ready");

            // Schedule next refresh
            mAdRefresher.tryStartRefresh();

            // Listener callbacks are posted to the main thread whatever thread delivered the ad.
            ThreadPools.mainQueue().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mAdViewListener != null)
                    {
                        mAdViewListener.onAdViewReady(AdView.this);
                    }
                }
            });
        }

        @Override
        public boolean shouldShowAd(Advertisement ad)
        {
            return mViewabilityTracker.isViewable(ad);
        }

        @Override
        public void onAdShown()
        {
            ThreadPools.mainQueue().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mAdViewListener != null)
                    {
                        mAdViewListener.onAdLeftApplication(AdView.this);
                    }
                }
            });
        }

        @Override
        public void onAdError(AdError error)
        {
            // ON_AD_ERROR still lets canRefresh schedule, so a failed ad retries after a full
            // interval.
            mLoadState = ON_AD_ERROR;
            notifyAdError(error);

            // Schedule ads refresh
            mAdRefresher.tryStartRefresh();
        }

        @Override
        public void onAdExpanded(EnhancedView view)
        {
            // Refresh pauses while expanded or resized so a new ad cannot replace content the user
            // is interacting with.
            mLoadState = EXPANDED;
            mAdRefresher.pauseRefresh();
            mViewabilityTracker.track(mCurrentAd, view);
        }

        @Override
        public void onAdResized(EnhancedView view)
        {
            mLoadState = RESIZED;
            mAdRefresher.pauseRefresh();
            mViewabilityTracker.track(mCurrentAd, view);
        }

        @Override
        public void onAdHidden()
        {
            // Ad hidden !
            if (mLoadState == EXPANDED || mLoadState == RESIZED)
            {
                mLoadState = DEFAULT;
                mViewabilityTracker.track(mCurrentAd, AdView.this);

                if (mAdToLoadAfterCollapsing != null)
                {
                    // A pending ad replaces refresh: its own onAdReady schedules the next refresh.
                    loadFrom(mAdToLoadAfterCollapsing, mAdViewControllerInterface);
                    mAdToLoadAfterCollapsing = null;
                }
                else
                {
                    mAdRefresher.resumeRefresh();
                }
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    public AdView(Context context)
    {
        super(context);
        init(context, null);
    }

    /**
     * <p>
     * The XML attributes are:
     * <ul>
     * <li>R.styleable.ilmAdView_ilmAdUnitId</li>
     * <li>R.styleable.ilmAdView_ilmLoadOnAttach</li>
     * </ul>
     * </p>
     */
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * <p>
     * The XML attributes are:
     * <ul>
     * <li>R.styleable.ilmAdView_ilmAdUnitId</li>
     * <li>R.styleable.ilmAdView_ilmLoadOnAttach</li>
     * </ul>
     * </p>
     */
    public AdView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Available from API 21. <br>
     * The XML attributes are:
     * <ul>
     * <li>R.styleable.ilmAdView_ilmAdUnitId</li>
     * <li>R.styleable.ilmAdView_ilmLoadOnAttach</li>
     * </ul>
     * </p>
     */
    @SuppressLint("NewApi")
    public AdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // Layout previews skip SDK setup, so every field stays null and each callback must also
        // check isInEditMode.
        if (isInEditMode())
        {
            return;
        }

        SdkEnvironment.initialize(getContext());
        adLoadTimer = new AdLoadTimer();
        mLoadOnAttach = LOAD_ON_ATTACH_DEFAULT_VALUE;
        mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
        mViewabilityTracker = new ViewabilityTracker();
        // RefreshController copies the interval at construction, so init sets mRefreshInterval
        // first.
        mAdRefresher = new RefreshController(this);
        adRequestManager = AdsServices.getAdStateHolder();
        mLoadState = UNLOADED;

        if (attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ilmAdView);
            boolean loadOnAttach = typedArray.getBoolean(R.styleable.ilmAdView_ilmLoadOnAttach, LOAD_ON_ATTACH_DEFAULT_VALUE);
            // XML attributes override the defaults assigned above.
            setLoadOnAttach(loadOnAttach);

            String adUnitId = typedArray.getString(R.styleable.ilmAdView_ilmAdUnitId);
            setAdUnitId(adUnitId);

            typedArray.recycle();
        }
    }

    @Override
    protected final void onVisibilityChanged(boolean visible)
    {
        super.onVisibilityChanged(visible);

        // Visibility changes only pause or resume scheduling; they never load directly.
        if (isInEditMode() || !Validator.isValidSDKVersion())
        {
            return;
        }

        if (visible)
        {
            mAdRefresher.resumeRefresh();
        }
        else
        {
            mAdRefresher.pauseRefresh();
        }
    }

    @Override
    protected final void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if (isInEditMode())
        {
            return;
        }

        // Only the first load is automatic; the 50 ms post defers it until after the attach pass
        // completes.
        if (mLoadState == UNLOADED && mLoadOnAttach)
        {
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    loadAd();
                }
            }, 50);
        }
    }

    public final void loadAd()
    {
        // A null request is passed on when the ads module is not ready, and mustRequestNewAd then
        // reports INTERNAL_ERROR.
        AdRequest request = null;

        if (AdsModules.adsModule.isInitialized())
        {
            request = new AdRequest();
        }

        loadAd(request);
    }

    public final void loadAd(final AdRequest adRequest)
    {
        // The timer starts even if validation rejects the call, so notifyAdError can finish it as
        // a failure.
        adLoadTimer.start();
        mRequestStartedTimestamp = SystemClock.elapsedRealtime();
        DevLogger.i("Loading AdView" + (adRequest != null ? ". " + adRequest : ""));

        if (!mustRequestNewAd())
        {
            return;
        }

        mAdRefresher.pauseRefresh();
        mAdRequest = adRequest;

        // An id already set on the request wins over the view's id.
        if (mAdRequest != null && mAdRequest.getAdUnitId() == null)
        {
            adRequest.setAdUnitId(mAdUnitId);
        }

        // Requests closer together than the interval are not sent; the remainder is scheduled.
        // Example: interval 30000, 12000 ms since completion, refresh in 18000 ms.
        if (TimeComparator.hasElapsed(mRequestCompletedTimestamp, SystemClock.elapsedRealtime(), mRefreshInterval))
        {
            requestAd(new AdRequestParams(getType(), mAdRequest));
        }
        else
        {
            long timeElapsed = (SystemClock.elapsedRealtime() - mRequestCompletedTimestamp);
            mAdRefresher.startRefresh(mRefreshInterval - timeElapsed);
        }
    }

    private void requestAd(AdRequestParams requestParams)
    {
        mLoadState = LOADING;

        AdLoader<AdResponse> adLoader = new AdLoader<AdResponse>(getContext(), requestParams, new AdResponseParser())
        {
            @Override
            public void onAdLoaded(AdResponse response)
            {
                // Config is applied before the ad so the new refresh rate governs the refresh that
                // onAdReady schedules.
                if (response.getConfig() != null)
                {
                    applyConfig(response.getConfig());
                }
                if(response.getAdvertisement() != null)
                {
                    handleAdvertisement(response.getAdvertisement());
                }

            }

            @Override
            public void onAdFailed(AdError error)
            {
                mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
                mLoadState = ON_AD_ERROR;
                notifyAdError(error);

                // Schedule ads refresh
                mAdRefresher.tryStartRefresh();
            }

            private void applyConfig(AdViewConfig config)
            {
                setRefreshInterval(config.getRefreshRate());
            }

            private void handleAdvertisement(Advertisement advertisement)
            {
                //If not resized and not expanded: we substitute. When we have a resized view, ads should not be overriden.
                if (mLoadState == RESIZED || mLoadState == EXPANDED)
                {
                    // We don't override us. We set it as pending.
                    // The state stays expanded or resized, so onAdHidden shows it on collapse.
                    mAdToLoadAfterCollapsing = advertisement;
                }
                else
                {
                    loadFrom(advertisement, mAdViewControllerInterface);
                }
            }
        };

        adRequestManager.startLoading(adLoader);
    }

    // ---------------------------------------------------------------------------------------------
    // Validation
    // ---------------------------------------------------------------------------------------------
    private boolean mustRequestNewAd()
    {
        if (!Validator.isValidSDKVersion())
        {
            onValidationError("AdView.loadAd() failed. Invalid SDK version.", AdError.INVALID_SDK_VERSION);
            return false;
        }

        if (!AdsModules.adsModule.isInitialized())
        {
            onValidationError("AdView.loadAd() failed. The SDK is in a invalid state. Check the log for the error that caused it", AdError.INTERNAL_ERROR);
            return false;
        }

        if (mLoadState == DESTROYED)
        {
            DevLogger.w("AdView.loadAd() failed. AdView already destroyed");
            notifyAdError(AdError.INVALID_REQUEST);
            return false;
        }

        // Only a duplicate load is dropped silently; every other rejection notifies the listener.
        if (mLoadState == LOADING)
        {
            DevLogger.w("Last AdView.loadAd() was ignored. AdView is already loading.");
            return false;
        }

        try
        {
            AdValidator.validateAdView(this);
        }
        catch (AdvertisementException e)
        {
            onValidationError("AdView.loadAd() failed. Invalid request with error: " + e.getMessage(), AdError.INVALID_REQUEST);
            return false;
        }

        return true;
    }

    private void onValidationError(String errorMessage, final AdError adError)
    {
        mLoadState = ON_AD_ERROR;
        DevLogger.w(errorMessage);

        notifyAdError(adError);

        // Schedule ads refresh
        mAdRefresher.tryStartRefresh();
    }

    private void notifyAdError(final AdError adError)
    {
        DevLogger.w("AdView error: (" + adError + ")");
        // mCurrentAd may be null when nothing has loaded yet.
        adLoadTimer.stop(mCurrentAd, false);

        ThreadPools.mainQueue().execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (mAdViewListener != null)
                {
                    mAdViewListener.onAdError(AdView.this, adError);
                }
            }
        });
    }

    /**
     * This method is used to re-bridge an AdView back to the application
     */
    @Override
    public void resume()
    {
        if (!Validator.isValidSDKVersion())
        {
            return;
        }

        Validator.mainThread("AdView onResume method");
        super.resume();
        mAdRefresher.resumeRefresh();
    }

    /**
     * This method is used to pause dependent functionality in the AdView when the Activity its in
     * is stopped
     */
    @Override
    public void pause(boolean isFinishing)
    {
        if (!Validator.isValidSDKVersion())
        {
            return;
        }

        Validator.mainThread("AdView onPause method");
        mAdRefresher.pauseRefresh();
        super.pause(isFinishing);
    }

    @Override
    public void destroy()
    {
        if (!Validator.isValidSDKVersion())
        {
            return;
        }
        Validator.mainThread("AdView onDestroy method");
        // Set first so loads started after this point fail with INVALID_REQUEST.
        mLoadState = DESTROYED;

        mAdRefresher.pauseRefresh();
        mAdToLoadAfterCollapsing = null;
        mViewabilityTracker.clear();
        // Zero disables refresh so no later tryStartRefresh can schedule.
        setRefreshInterval(REFRESH_DISABLED);
        setVisibility(GONE);

        super.destroy();
    }

    /**
     * Sets the AdViewListener instance this view will notify.
     */
    public final void setAdListener(AdViewListener adViewListener)
    {
        this.mAdViewListener = adViewListener;
    }

    /**
     * @return true or false depending if the view is loaded with an {@link Advertisement} or not.
     */
    public final boolean isLoaded()
    {
        return mLoadState == DEFAULT || mLoadState == EXPANDED || mLoadState == RESIZED;
    }

    /**
     * @return true or false depending on whether this view is loading or not.
     */
    public final boolean isLoading()
    {
        return mLoadState == LOADING;
    }

    private void setRefreshInterval(long refreshInterval)
    {
        mRefreshInterval = refreshInterval;
    }

    /**
     * @see RefreshController#pauseRefresh()
     * @see {@link #loadAd(AdRequest)}
     */
    public void setLoadOnAttach(boolean loadOnAttach)
    {
        mLoadOnAttach = loadOnAttach;
    }

    /**
     * @return the value for this view's <code>ilmLoadOnAttach</code> attribute.
     * @see {@link #setLoadOnAttach(boolean)}
     */
    public boolean isLoadOnAttach()
    {
        return mLoadOnAttach;
    }

    /**
     * Sets the id of the ad unit for this view. This will take effect only if
     * the ad request doesn't already have an ad unit id specified.
     */
    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    /**
     * @return true or false depending on whether this view auto-refreshes the current
     * advertisement (true) or not (false).
     * @see RefreshController#pauseRefresh()
     * @see {@link #loadAd(AdRequest)}
     */
    public boolean isRefreshEnabled()
    {
        // Only exactly zero counts as disabled.
        return !(mRefreshInterval == REFRESH_DISABLED);
    }

    /**
     * @return value of mRefreshInterval for this view.
     */
    public long getRefreshInterval()
    {
        return mRefreshInterval;
    }

    /**
     * Helps maintaining the refresh state of the view and handles the actual scheduling.
     */
    protected static class RefreshController
    {
        /**
         * Weak so a pending refresh does not keep a destroyed view alive.
         */
        private WeakReference<AdView> adViewRef;

        private ConnectivityChecker stateChecker;

        /**
         * True while one refresh task is pending; the compare-and-set keeps at most one scheduled.
         */
        private AtomicBoolean refreshFlag;

        private CancelableTask refreshTask;

        /**
         * Time left until the next refresh; pauseRefresh reduces it and resumeRefresh reuses it.
         */
        private long refreshInterval;

        private long lastRefreshTime;

        RefreshController(AdView adView)
        {
            refreshFlag = new AtomicBoolean(false);
            refreshInterval = adView.getRefreshInterval();
            adViewRef = new WeakReference<>(adView);
            stateChecker = AdsServices.getConnectivityChecker();
        }

        /**
         * @return true when this AdView can refresh, that is, this AdView is shown, attached,
         * has refresh enabled, the device is connected and it is loaded or has failed.
         */
        private boolean canRefresh(@Nullable AdView adView)
        {
            return adView != null
                    && adView.isShown()
                    && adView.isRefreshEnabled()
                    && adView.isAttachedToWindow()
                    && stateChecker.isConnected()
                    && (adView.isLoaded() || adView.mLoadState == ON_AD_ERROR);
        }

        /**
         * @return true when this AdView is visible, that is, this AdView is initialized and
         * available.
         */
        private boolean isVisibleForRefresh(@Nullable AdView adView)
        {
            // Check only: shown, availability and integrity.
            return adView != null
                    && stateChecker.isConnected()
                    && (adView.isShown() && adView.isAttachedToWindow() || adView.mLoadState == ON_AD_ERROR);
        }

        /**
         * Starts to fetch a new ad at after the full elapsed time. Method starts
         * a timer with the duration of mRefreshInterval.
         */
        public boolean tryStartRefresh()
        {
            AdView adView = adViewRef.get();

            return adView != null && startRefresh(adView.getRefreshInterval());
        }

        /**
         * Starts to fetch a new ad. Method starts a timer with the duration of refreshTime
         * in milliseconds. Logs how long before refresh is going to occur.
         *
         * @param refreshTime in milliseconds
         */
        public boolean startRefresh(long refreshTime)
        {
            // The interval is only recorded when scheduling succeeded.
            boolean success = scheduleRefresh(refreshTime);

            if (success)
            {
                refreshInterval = refreshTime;
                DevLogger.i("AdView refresh was started. Will refresh in " + refreshTime + "ms.");
            }

            return success;
        }

        /**
         * Starts to fetch a new ad after the time remaining in the timer. Logs how long before
         * refresh is going to occur.
         */
        public boolean resumeRefresh()
        {
            boolean success = scheduleRefresh(refreshInterval);

            if (success)
            {
                DevLogger.i("AdView refresh was resumed. Will refresh in " + refreshInterval + "ms.");
            }

            return success;
        }

        /**
         * Pauses the fetching process and keeps track of the time left until refresh. Logs how much
         * time was left before refreshing.
         */
        public boolean pauseRefresh()
        {
            boolean success = cancelScheduledRefresh();

            if (success)
            {
                long timeElapsed = (SystemClock.elapsedRealtime() - lastRefreshTime);
                // Clamped at zero so a long pause resumes immediately. Example: 30000 remaining,
                // paused after 10000, resumes with 20000.
                refreshInterval = Math.max(0, refreshInterval - timeElapsed);
                DevLogger.i("AdView refresh was paused " + refreshInterval + "ms before refreshing.");
            }

            return success;
        }

        /**
         * Starts a timer thread with <code>refreshTime</code> delay to refresh advertisement.
         */
        private boolean scheduleRefresh(long refreshTime)
        {
            if (canRefresh(adViewRef.get()) && refreshFlag.compareAndSet(false, true))
            {
                refreshTask = new CancelableTask()
                {
                    @Override
                    public void run()
                    {
                        // Cleared before loading, so loadAd can schedule again from inside this
                        // run.
                        refreshFlag.set(false);
                        refreshTask = null;
                        AdView adView = adViewRef.get();

                        if (isVisibleForRefresh(adView))
                        {
                            adView.loadAd(adView.mAdRequest);
                        }
                        else
                        {
                            DevLogger.i("AdView refresh was canceled. AdView is not visible.");
                        }
                    }
                };

                TaskManager.create()
                        .runOn(ThreadPools.mainQueue())
                        .withAction(refreshTask)
                        .withDelay(refreshTime)
                        .withModule(AdsModules.adsModule)
                        .execute();

                // Recorded after scheduling; pauseRefresh measures elapsed time from here.
                lastRefreshTime = SystemClock.elapsedRealtime();

                return true;
            }

            return false;
        }

        /**
         * Cancels an scheduled refresh and returns true when a refresh was, indeed, removed.
         */
        private boolean cancelScheduledRefresh()
        {
            // Returns false without cancelling when nothing is pending, so pauseRefresh leaves the
            // remaining time unchanged.
            if (refreshFlag.compareAndSet(true, false))
            {
                if (refreshTask != null)
                {
                    refreshTask.cancel();
                    refreshTask = null;
                }

                return true;
            }

            return false;
        }
    }

}
