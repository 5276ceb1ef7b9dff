/*
 * Shows one ad's HTML in a web view. loadAd checks the thread and the ad, then loadHtmlContent
 * wraps the markup as an HTML document and loads it on the main queue with a base URL inside the
 * app's adsdk assets. WebView callbacks from the installed AdWebViewClient go to a
 * ResourcesValidator, which reports back through loadListener: success notifies the
 * AdWebViewListener and records a page-load event timed by LoadTimer, errors go through
 * notifyError, and each URL is either handled as an html_event, left to the listener with a
 * recent-touch flag, or allowed. Direct data loads throw, and loadUrl runs its argument as script.
 */
package com.nornera.android.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdWebViewListener;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdWebViewClient;
import com.nornera.android.ads.private_.FromHtmlEvent;
import com.nornera.android.ads.private_.LabeledEvent;
import com.nornera.android.ads.private_.TouchTracker;
import com.nornera.android.ads.private_.WebViewRequestEvent;
import com.nornera.android.ads.private_.WebViewRegistry;
import com.nornera.android.ads.util.HtmlUtils;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.common.private_.EventTracker;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.NetworkUnavailableException;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.LoadTimer;
import com.nornera.android.core.util.UrlUtils;
import com.nornera.android.core.util.Validator;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class AdWebView extends NorneRaWebView
{
    public static final String TAG = LogTags.forClass(AdWebView.class);

    /**
     * Receives page-loaded, error and URL callbacks; when null, errors are only tracked and only
     * html_event URLs are overridden.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public AdWebViewListener listener;

    private Advertisement ad;

    private EventTracker eventDispatcher;

    private LoadTimer loadTimer;

    /**
     * Gates the page-load and error events; HTML events are tracked whether or not it is set.
     */
    private boolean registerEventsEnabled;

    private ErrorNotifier logger;

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public AdWebViewClient webViewClient;

    /**
     * Tells the listener whether the view was touched recently when a URL is about to load.
     */
    private TouchTracker touchTracker;

    /**
     * Created anew by each loadHtmlContent run and null before the first one.
     */
    private ResourcesValidator loadHandler;

    public AdWebView(final Context context)
    {
        super(context);
        configure(context);
    }

    public AdWebView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        configure(context);
    }

    public AdWebView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        configure(context);
    }

    /**
     * Shared by all three constructors. The client is installed through super because the
     * overridden setWebViewClient would make it its own delegate instead of installing it.
     */
    @SuppressWarnings("deprecation")
    private void configure(final Context context)
    {
        this.eventDispatcher = CommonServices.getEventTracker();

        // Transparent background
        this.setBackgroundColor(Color.TRANSPARENT);

        WebSettings settings = getSettings();

        if (settings != null)
        {
            // Stores app cache data under the context's cache directory.
            settings.setAppCachePath(context.getCacheDir().getAbsolutePath());

            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAppCacheEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);
            settings.setDomStorageEnabled(true);

            // The file-URL access settings exist only from API 16, hence the version check.
            if (Validator.isAboveOrEqualsAndroid16())
            {
                getSettings().setAllowFileAccessFromFileURLs(false);
                getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
        }

        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);

        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);

        // Tracking starts enabled; setRegisterEventsEnabled can turn it off.
        registerEventsEnabled = true;

        logger = CommonServices.getErrorNotifier();

        touchTracker = new TouchTracker(this);

        // Every callback is passed to the current loadHandler, which reports results through
        // loadListener.
        webViewClient = new AdWebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // loadHandler is created only in loadHtmlContent, so any callback fired before an ad
                // load throws a NullPointerException.
                return loadHandler.handleUrl(AdWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                loadHandler.reset();
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                loadHandler.onPageLoaded(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // The raw WebView error code is mapped with toAdError before it is forwarded.
                loadHandler.forwardError(AdWebView.toAdError(errorCode), description, failingUrl);
            }
        };
        super.setWebViewClient(webViewClient);
    }

    /**
     * SSL handshake and connect failures both count as no network, so ERROR_CONNECT gives
     * NETWORK_NOT_AVAILABLE; any unlisted code, such as ERROR_HOST_LOOKUP, gives INTERNAL_ERROR.
     */
    public static AdError toAdError(int errorCode)
    {
        switch (errorCode)
        {
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_CONNECT:
                return AdError.NETWORK_NOT_AVAILABLE;
            case WebViewClient.ERROR_TIMEOUT:
                return AdError.TIMEOUT;
            case WebViewClient.ERROR_AUTHENTICATION:
                return AdError.UNAUTHORIZED;
            default:
                return AdError.INTERNAL_ERROR;
        }
    }

    /**
     * Gives 10 for a null ad or by default, 60 for video content whatever its unit type, and 15
     * for a non-video interstitial. The content type must be non-null, and the unit type too when
     * the content is not video.
     */
    private static int getLoadTimeoutFor(final Advertisement ad)
    {
        int timeout = 10;
        if (ad != null)
        {
            String unitType = ad.getUnitType();
            if (ad.getContentType().equals("video"))
            {
                timeout = 60;
            }
            else if (unitType.equals("interstitial"))
            {
                timeout = 15;
            }
        }
        return timeout;
    }

    /**
     * The ad is stored before validation so a thread-check failure is tracked against it. The
     * return value says whether loading began, not whether it succeeded.
     */
    @UiThread
    public boolean loadAd(final Advertisement ad, final String shell)
    {
        this.ad = ad;
        final boolean isValid = validateAd(ad);
        if (isValid)
        {
            loadHtmlContent(shell);
        }
        return isValid;
    }

    /**
     * Can be called without loadAd, in which case the timeout follows whatever ad is already set.
     * JavaScript and the timeout are set on the calling thread; wrapping, the new validator and
     * timer, and the load itself run on the main queue, and anything thrown there goes to
     * handleLoadError.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadHtmlContent(@NonNull final String shell)
    {
        if (getSettings() != null)
        {
            getSettings().setJavaScriptEnabled(true);
        }
        final int webViewTimeout = getLoadTimeoutFor(getAd());
        setLoadTimeout(webViewTimeout);
        TaskManager.create()
                .runOn(ThreadPools.mainQueue())
                .withAction(new TaskAction()
                {
                    @Override
                    public void run()
                    {

                        String html = HtmlUtils.wrapAsHtmlDocument(shell);
                        // Built before the load so the client callbacks for this page find it, and
                        // replacing it drops any state from an earlier page.
                        loadHandler = new ResourcesValidator(loadListener, html);
                        loadTimer = new LoadTimer();
                        // super is called because this class's own loadDataWithBaseURL throws; the
                        // asset base URL lets relative paths in the ad resolve against the app's
                        // adsdk assets.
                        AdWebView.super.loadDataWithBaseURL("file:///android_asset/adsdk/", html, "text/html", "UTF-8", null);
                    }
                })
                .withErrorHandler(new ErrorHandler()
                {
                    @Override
                    public void onError(final Throwable t)
                    {
                        handleLoadError(t, shell);
                    }
                })
                .execute();
    }

    /**
     * The thread is checked before the ad, so an off-thread call with a null ad reports the thread
     * message.
     */
    private boolean validateAd(final Advertisement ad)
    {
        if (!Validator.isMainThread())
        {
            notifyError(AdError.INTERNAL_ERROR, "LoadAd must be called on the MainThread", null);
            return false;
        }
        else if (ad == null)
        {
            notifyError(AdError.INTERNAL_ERROR, "Missing Ad on AdWebView", null);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * A non-API error maps to NETWORK_NOT_AVAILABLE for NetworkUnavailableException and to
     * INTERNAL_ERROR otherwise; an API error is also sent to the error notifier and always maps to
     * INTERNAL_ERROR. The shell goes in as the url argument.
     */
    private void handleLoadError(final Throwable t, final String shell)
    {
        if (!ApiError.isApiError(t))
        {
            notifyError(t instanceof NetworkUnavailableException ? AdError.NETWORK_NOT_AVAILABLE : AdError.INTERNAL_ERROR, ApiError.describe(t), shell);
        }
        else
        {
            logger.notifyError(TAG, t, AdsModules.adsModule);
            notifyError(AdError.INTERNAL_ERROR, ApiError.describe(t), shell);
        }
    }

    /**
     * The error is tracked right away, but the listener is called later on the main executor, if
     * it is still set then.
     */
    private void notifyError(final AdError error, final String message, @Nullable final String url)
    {
        trackError(error, message);
        if (listener != null)
        {
            TaskManager.create()
                    .runOn(ThreadPools.mainQueue())
                    .withAction(new TaskAction()
                    {
                        @Override
                        public void run()
                        {
                            if (listener != null)
                            {
                                listener.onError(AdWebView.this, error, message, url);
                            }
                        }
                    })
                    .execute();
        }
    }

    public void setAdWebViewClient(final AdWebViewListener listener)
    {
        this.listener = listener;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    /**
     * Duration and timestamp come from loadTimer, or are 0 if no load has begun.
     */
    private void trackPageLoad()
    {
        if (ad != null && registerEventsEnabled)
        {
            eventDispatcher.track(new WebViewRequestEvent.Builder()
                    .setAd(ad)
                    .setDuration(getLoadingDuration())
                    .setTimestamp(getLoadingStartTime())
                    .build());
        }
    }

    /**
     * The label is the error text followed directly by the message, with no separator.
     */
    private void trackError(AdError error, final String message)
    {
        if (ad != null && registerEventsEnabled)
        {
            eventDispatcher.track(new LabeledEvent.Builder()
                    .setAd(ad)
                    .setDuration(getLoadingDuration())
                    .setLabel(error.toString() + message)
                    .build());
        }
    }

    /**
     * Only the scheme is compared, so any host or query passes.
     */
    private boolean isHtmlEventUrl(final String url)
    {
        return "html_event".equals(Uri.parse(url).getScheme());
    }

    private void handleHtmlEvent(final String url)
    {
        URI uri = URI.create(url);
        String eventType = uri.getHost();
        HashMap<String, Object> paramsMap = UrlUtils.getQueryParameters(uri);

        eventDispatcher
                .track(
                        new FromHtmlEvent.Builder()
                                .setAd(this.ad)
                                .setEventType(eventType)
                                .setParams(paramsMap)
                                .build());
        // The page is told after every HTML event that the native call is complete.
        notifyNativeCallComplete();
    }

    private long getLoadingDuration()
    {
        return loadTimer != null ? loadTimer.getDuration() : 0;
    }

    private long getLoadingStartTime()
    {
        return loadTimer != null ? loadTimer.getStartTime() : 0;
    }

    public void setRegisterEventsEnabled(final boolean set)
    {
        registerEventsEnabled = set;
    }

    /**
     * Unregisters and removes child views before super.destroy releases the WebView.
     */
    @Override
    public void destroy()
    {
        WebViewRegistry.unregister(this);
        removeAllViews();
        super.destroy();
    }

    /**
     * An outside client becomes the delegate of the internal client rather than replacing it, so
     * the internal callbacks stay installed.
     */
    @Override
    public void setWebViewClient(WebViewClient client)
    {
        webViewClient.setDelegate(client);
    }

    /**
     * Final and throwing, so neither callers nor subclasses can skip the wrapping and validator
     * set up by loadHtmlContent.
     */
    @Override
    public final void loadData(String data, String mimeType, String encoding)
    {
        rejectUnsupported("loadData", "loadHtmlContent");
    }

    @Override
    public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    {
        rejectUnsupported("loadDataWithBaseURL", "loadHtmlContent");
    }

    /**
     * Both overloads ignore the headers and run the string as script instead of navigating.
     */
    @Override
    public final void loadUrl(String url)
    {
        loadUrlInternal(url);
    }

    @Override
    public final void loadUrl(String url, Map<String, String> additionalHttpHeaders)
    {
        loadUrlInternal(url);
    }

    @VisibleForTesting
    @SuppressWarnings("WeakerAccess")
    void loadUrlInternal(String url)
    {
        // Script errors are sent to the error notifier instead of reaching the caller.
        try
        {
            super.evaluateScript(url);
        }
        catch (Throwable t)
        {
            logger.notifyError(TAG, t, AdsModules.adsModule);
        }
    }

    private void rejectUnsupported(String methodName, String alternative)
    {
        String message = (methodName + "() method is not available in AdWebView. Use " + alternative + "() instead.");
        throw new UnsupportedOperationException(message);
    }

    /**
     * Field initialisers run before the constructor body, so this exists by the time configure and
     * loadHtmlContent use it.
     */
    private ResourcesValidator.ValidationCallback loadListener = new ResourcesValidator.ValidationCallback()
    {
        @Override
        public void onReset()
        {
            // A fresh timer per page start makes durations cover only the latest page.
            loadTimer = new LoadTimer();
        }

        @Override
        public void onSuccess(String url)
        {
            if (listener != null)
            {
                listener.onPageLoaded(AdWebView.this);
            }
            trackPageLoad();
        }

        @Override
        public void onError(AdError error, String message, String url)
        {
            notifyError(error, message, url);
        }

        // html_event URLs are always consumed here; other URLs go to the listener along with
        // whether the view was touched recently, and are left to the WebView when no listener is
        // set.
        @Override
        public boolean shouldOverrideUrl(NorneRaWebView view, String url)
        {
            if (isHtmlEventUrl(url))
            {
                handleHtmlEvent(url);
                return true;
            }
            else if (listener != null)
            {
                return listener.shouldOverrideUrl(AdWebView.this, url, touchTracker.wasTouchedRecently());
            }
            return false;
        }
    };
}
