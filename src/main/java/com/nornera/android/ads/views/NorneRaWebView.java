/*
 * Wraps a WebView so that every load runs under a timeout and its errors reach one client supplied
 * by the app. loadUrl downloads the page text itself through the ad request client and posts it to
 * the main queue for loading as data; direct data loads take the same path without the download.
 * An internal WebViewClient installed in initClients forwards callbacks to the delegate stored by
 * setWebViewClient, forwards onPageFinished at most once per load, and routes page errors through
 * notifyError. notifyError cancels the timer and calls the delegate on the main queue. The load
 * path and these callbacks share pageFinished and timer, so startTimeout runs before
 * loadDataSafely for each load.
 */
package com.nornera.android.ads.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.exception.AdvertisementRequestException;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.util.SdkBridgeNotifier;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.UnauthorizedException;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.private_.NetworkUtils;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.NetworkUnavailableException;
import com.nornera.android.core.private_.AdvertisementTimeoutException;
import com.nornera.android.core.util.TimeoutTimer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NorneRaWebView extends WebView
{

    public static final String tag = LogTags.forClass(NorneRaWebView.class);


    /**
     * The app's client, stored by setWebViewClient; every forwarded callback checks it for null,
     * so with none set the event is dropped or WebViewClient's default answer is used.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected WebViewClient clientDelegate;

    /**
     * Times the current load: startTimeout reschedules it, notifyError cancels it, and
     * loadDataSafely loads nothing once it has timed out.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected TimeoutTimer timer;

    /**
     * Cleared just before each data load and set by the first onPageFinished, so later finish
     * callbacks for the same load are ignored.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected boolean pageFinished;

    /**
     * Set by attachHiddenView, then detached and cleared in destroy.
     */
    @VisibleForTesting
    protected HiddenWebViewHolder hiddenView;


    /**
     * Timeout in seconds, used by startTimeout; it starts at 0 and is read when each load starts.
     */
    private int loadTimeout;

    /**
     * Downloads the page text for loadUrl; obtained once per view in initClients.
     */
    private AdRequestClient contentLoader;


    /**
     * Translates an {@link ApiError} to the related webview error
     *
     * @param error The error to translate
     * @return The proper webview error constant
     */
    private static int toErrorCode(ApiError error)
    {
        // Any ApiError not matched by the checks below is reported as ERROR_UNKNOWN.
        int errorCode = WebViewClient.ERROR_UNKNOWN;
        // Checks run in order and the first match wins; for example an
        // AdvertisementTimeoutException maps to ERROR_TIMEOUT.
        if (error instanceof AdvertisementTimeoutException)
        {
            errorCode = WebViewClient.ERROR_TIMEOUT;
        }
        else if (error instanceof AdvertisementRequestException)
        {
            errorCode = WebViewClient.ERROR_BAD_URL;
        }
        else if (error instanceof NetworkUnavailableException)
        {
            errorCode = WebViewClient.ERROR_CONNECT;
        }
        else if (error instanceof UnauthorizedException)
        {
            errorCode = WebViewClient.ERROR_AUTHENTICATION;
        }

        return errorCode;
    }

    public NorneRaWebView(Context context)
    {
        // The view is built on the application context rather than the passed one, so
        // getContext(), used by the network check in loadDataSafely, returns the application
        // context.
        super(context.getApplicationContext());
        // Every constructor calls this, because the load path and the callbacks use contentLoader
        // and timer without null checks.
        initClients();
    }

    public NorneRaWebView(Context context, AttributeSet attrs)
    {
        super(context.getApplicationContext(), attrs);
        initClients();
    }

    public NorneRaWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context.getApplicationContext(), attrs, defStyleAttr);
        initClients();
    }

    private void initClients()
    {
        contentLoader = AdsServices.getAdRequestClient();
        timer = new TimeoutTimer();
        loadTimeout = 0;

        // Installed through super, because this class's setWebViewClient override only stores the
        // delegate and never replaces this internal client.
        super.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Using this control flag to avoid being called twice
                if (pageFinished)
                {
                    return;
                }

                pageFinished = true;

                // The delegate hears about the finish only when timer.finish() returns true;
                // otherwise the event ends here.
                if (timer.finish())
                {
                    if (clientDelegate != null)
                    {
                        clientDelegate.onPageFinished(view, url);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // WebView page errors take the same path as timeouts and download failures: the
                // timer is cancelled, loading is stopped and the delegate is told on the main
                // queue.
                notifyError(errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                if (clientDelegate != null)
                {
                    clientDelegate.onPageStarted(view, url, favicon);
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
            {
                if (clientDelegate != null)
                {
                    clientDelegate.onReceivedClientCertRequest(view, request);
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend)
            {
                if (clientDelegate != null)
                {
                    clientDelegate.onFormResubmission(view, dontResend, resend);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
                if (clientDelegate != null)
                {
                    clientDelegate.onLoadResource(view, url);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
            {
                if (clientDelegate != null)
                {
                    clientDelegate.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
            {
                if (clientDelegate != null)
                {
                    clientDelegate.onReceivedLoginRequest(view, realm, account, args);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                if (clientDelegate != null)
                {
                    clientDelegate.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale)
            {
                if (clientDelegate != null)
                {
                    clientDelegate.onScaleChanged(view, oldScale, newScale);
                }
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
            {
                if (clientDelegate != null)
                {
                    clientDelegate.onTooManyRedirects(view, cancelMsg, continueMsg);
                }
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event)
            {
                if (clientDelegate != null)
                {
                    clientDelegate.onUnhandledKeyEvent(view, event);
                }
            }

            // Key and URL decisions go to the delegate when one is set and otherwise fall back to
            // WebViewClient's default answers.
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
            {
                if (clientDelegate != null)
                {
                    return clientDelegate.shouldOverrideKeyEvent(view, event);
                }
                else
                {
                    return super.shouldOverrideKeyEvent(view, event);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (clientDelegate != null)
                {
                    return clientDelegate.shouldOverrideUrlLoading(view, url);
                }
                else
                {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
            {
                if (clientDelegate != null)
                {
                    return clientDelegate.shouldInterceptRequest(view, request);
                }
                else
                {
                    return super.shouldInterceptRequest(view, request);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                if (clientDelegate != null)
                {
                    return clientDelegate.shouldInterceptRequest(view, url);
                }
                else
                {
                    return super.shouldInterceptRequest(view, url);
                }
            }

        });

        // An empty WebChromeClient is installed through super, so chrome events get
        // WebChromeClient's default handling.
        super.setWebChromeClient(new WebChromeClient()
        {
        });
    }

    @Override
    public void loadUrl(String url)
    {
        // Goes through the downloading path below rather than WebView's own URL loading.
        loadUrl(url, null);
    }

    @Override
    public void loadUrl(final String url, Map<String, String> additionalHttpHeaders)
    {
        // The timer starts before the download, so the load timeout counts the download time as
        // well as the page load that follows.
        startTimeout(url);

        contentLoader.downloadString(url, new ResponseCallback<String>()
        {
            @Override
            public void onSuccess(final String response)
            {
                // WebView methods must run on the UI thread, so the downloaded text is posted to
                // the main queue before it reaches the WebView.
                TaskManager.create().runOn(ThreadPools.mainQueue()).withAction(
                        new TaskAction()
                        {
                            @Override
                            public void run()
                            {
                                // The downloaded URL becomes the base URL, so relative links in
                                // the page resolve against it; the text is loaded as HTML declared
                                // as UTF-8.
                                loadDataSafely(url, response, "text/html", "UTF-8", null);
                            }
                        }
                ).execute();
            }

            @Override
            public void onError(ApiError error)
            {
                // Maps the failure to a WebViewClient error code; for example a
                // NetworkUnavailableException becomes ERROR_CONNECT.
                NorneRaWebView.this.notifyError(toErrorCode(error), error.getMessage(), url);
            }
        });
    }

    @Override
    public void loadData(String data, String mimeType, String encoding)
    {
        // With a null base URL, a timeout or network error reports a null failing URL.
        loadDataWithBaseURL(null, data, mimeType, encoding, null);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    {
        // The timer is restarted for this load first, so loadDataSafely checks against this load's
        // timeout.
        startTimeout(baseUrl);
        loadDataSafely(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Loads data doing validations first.
     */
    private void loadDataSafely(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    {
        // Data that arrives after the timer has timed out is dropped without loading anything.
        if (!timer.isTimedOut())
        {
            // Can't load if network is unavailable
            if (!NetworkUtils.isConnected(getContext()))
            {
                // Checked before every load, including direct data loads, and reported through
                // notifyError like any other error, which also cancels the timer.
                notifyError(WebViewClient.ERROR_CONNECT, "Network unavailable", baseUrl);
                return;
            }

            // Cleared right before the real load so that the first onPageFinished of this load is
            // forwarded.
            pageFinished = false;

            // super is called here because this class's loadDataWithBaseURL would restart the
            // timer.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public int getLoadTimeout()
    {
        return loadTimeout;
    }

    public void setLoadTimeout(int loadTimeout)
    {
        // The delay is read when a load starts, so a load already running keeps the delay it was
        // scheduled with.
        this.loadTimeout = loadTimeout;
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient)
    {
        // Only stores the delegate; the internal client set in initClients stays installed on the
        // WebView.
        clientDelegate = webViewClient;
    }

    /**
     * Execute javascript from a string by invoking the proper javascript injection method
     *
     * @param script Javascript code to be executed
     */
    public boolean evaluateScript(@NonNull String script)
    {
        // Make sure javascript is enabled to execute anything
        if (!getSettings().getJavaScriptEnabled())
        {
            // Returns false and runs nothing when JavaScript is off; true means the script was
            // handed to the WebView, not that it succeeded.
            return false;
        }

        // From KitKat on, the script runs through evaluateJavascript with no result callback;
        // older versions use a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            evaluateJavascript(script, null);
        }
        else
        {
            // The prefix is added only when missing, so a script that already starts with it is
            // not given a second one.
            if (!script.startsWith("javascript:"))
            {
                script = "javascript:" + script;
            }

            // super.loadUrl bypasses this class's downloading loadUrl and its timer.
            super.loadUrl(script);
        }

        return true;
    }

    public void notifyNativeCallComplete()
    {
        // Tells the page, through the SDK bridge, that a native call has ended; ResourcesValidator
        // calls this after consuming a validator URL.
        SdkBridgeNotifier.notifyNativeCallComplete(this);
    }

    @Override
    public void destroy()
    {
        try
        {
            // The hidden view is torn down in its own try, so a failure there does not stop the
            // WebView itself from being destroyed.
            if (hiddenView != null)
            {
                hiddenView.detach();
                hiddenView = null;
            }
        }
        catch (Throwable t) { }
        try
        {
            // The internal client and the delegate are unhooked before destroy, so later WebView
            // callbacks are not forwarded to the delegate.
            super.setWebViewClient(null);
            clientDelegate = null;
            super.destroy();
        }
        catch (Throwable t)
        {
            // Swallow any exception
        }
    }

    @VisibleForTesting
    protected void setTimeoutTimer(@NonNull TimeoutTimer timeoutTimer)
    {
        // Lets tests swap the timer; it must be non-null, since the load and callback paths use it
        // unchecked.
        timer = timeoutTimer;
    }

    private void startTimeout(final String url)
    {
        // A timer still running from the previous load is cancelled so its timeout cannot fire
        // against the new load.
        if (timer.isRunning())
        {
            timer.cancel();
        }

        // Reset timer
        timer.reset();

        // Sets timeout call
        timer.schedule(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reports the URL captured for this load, with a message such as "Request
                        // timeout: 5 seconds" when the timeout is 5.
                        notifyError(
                                WebViewClient.ERROR_TIMEOUT,
                                "Request timeout: " + getLoadTimeout() + " seconds", url);
                    }
                }, getLoadTimeout(), TimeUnit.SECONDS
        );
    }

    private void notifyError(final int errorCode, final String description, final String failingUrl)
    {
        // Cancelled first, on the calling thread, so a pending timeout does not fire after this
        // error has been sent.
        timer.cancel();

        // Posted to the main queue because stopLoading and the delegate callback touch the
        // WebView; callers include the timer's runnable, the download callback and the internal
        // client.
        TaskManager.create().runOn(ThreadPools.mainQueue()).withAction(
                new TaskAction()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Stops any load still in progress; a failure here does not keep the
                            // delegate from being told.
                            stopLoading();
                        }
                        catch (Throwable t) {}

                        if (clientDelegate != null)
                        {
                            clientDelegate.onReceivedError(
                                    NorneRaWebView.this, errorCode, description, failingUrl
                            );
                        }

                    }
                }
        ).execute();
    }


    /**
     * On API 19, keeps a hidden 1x1 webview inside the given container, destroyed together
     * with the owning webview.
     */
    private static class HiddenWebViewHolder
    {

        /**
         * Set only when attach ran on API 19, so on other versions detach finds null and does
         * nothing.
         */
        private WebView webView;

        private WindowManager windowManager;


        public void attach(@NonNull ViewGroup container)
        {
            // Only on API 19 exactly; on any other version attach adds nothing and webView stays
            // null.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            {
                // Create the hidden webview
                this.webView = new WebView(container.getContext());
                this.webView.setBackgroundColor(Color.TRANSPARENT);
                // Loads an empty HTML document into the hidden view.
                this.webView.loadDataWithBaseURL(
                        null, "", "text/html", "UTF-8", null
                );

                // Create the layout parameters
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // A 1x1, transparent view pinned to the top start corner that takes no touches and
                // no focus.
                params.width = 1;
                params.height = 1;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                params.format = PixelFormat.TRANSPARENT;
                params.gravity = Gravity.START | Gravity.TOP;

                container.addView(this.webView, params);
            }
        }

        @SuppressLint("NewApi")
        public void detach()
        {
            // Once webView has been cleared, further calls do nothing.
            if (this.webView != null)
            {
                // isAttachedToWindow needs API 19; the SuppressLint holds because webView is only
                // set when attach ran on 19. attach added it to its container, not to the window
                // manager, so it leaves the container.
                if (this.webView.isAttachedToWindow())
                {
                    ((ViewGroup) this.webView.getParent()).removeView(this.webView);
                }

                // The view is destroyed whether or not it was still attached, then both references
                // are cleared.
                this.webView.destroy();
                this.webView = null;
                this.windowManager = null;
            }
        }
    }

    public void attachHiddenView(ViewGroup container)
    {
        // A new holder is created on every call; destroy detaches whichever holder is current.
        this.hiddenView = new HiddenWebViewHolder();
        hiddenView.attach(container);
    }
}
