/*
 * Forwards every WebView callback it overrides to one replaceable outside client, reading the
 * delegate field afresh on each call. There are two kinds of callback. Notifications (page start
 * and finish, errors, resource loads, login requests, scale changes) have no effect of their own,
 * so without a delegate they do nothing. Callbacks that decide something (authentication, SSL,
 * client certificates, redirects, resubmission, key events, URL loading, interception) hand the
 * choice to the WebViewClient base methods instead. Return values come straight from whichever
 * side handled the call.
 */
package com.nornera.android.ads.private_;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The internal client of an ad web view. An outside client set as its delegate is chained behind
 * it: every callback below is passed to the delegate when one is set, and falls back to the
 * default behaviour otherwise. Subclasses that override a callback decide themselves whether the
 * delegate still sees it. Callbacks arrive on the main thread.
 */
public class AdWebViewClient extends WebViewClient
{

    /**
     * Null means no outside client; each callback checks it before use.
     */
    @Nullable
    private WebViewClient delegate;

    /**
     * Sets the outside client that receives the callbacks, or null to drop it.
     *
     * @param delegate the client chained behind this one
     */
    public void setDelegate(@Nullable WebViewClient delegate)
    {
        // Takes effect from the next callback on, since no callback keeps its own copy of the
        // delegate.
        this.delegate = delegate;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // The base method is not called here or in the other notification callbacks, so a missing
        // delegate simply drops the notification.
        if (delegate != null)
        {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if (delegate != null)
        {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        if (delegate != null)
        {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
    {
        // Without a delegate the base client declines the certificate request, so pages needing a
        // client certificate fail.
        if (delegate != null)
        {
            delegate.onReceivedClientCertRequest(view, request);
        }
        else
        {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend)
    {
        if (delegate != null)
        {
            delegate.onFormResubmission(view, dontResend, resend);
        }
        else
        {
            // The base behaviour sends the dontResend message, so the form is not posted again.
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        if (delegate != null)
        {
            delegate.onLoadResource(view, url);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
        if (delegate != null)
        {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        else
        {
            // The base behaviour cancels the authentication, so protected pages are not shown.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
    {
        if (delegate != null)
        {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        if (delegate != null)
        {
            // The delegate must proceed or cancel through the handler; the base method falls back
            // to cancelling the load.
            delegate.onReceivedSslError(view, handler, error);
        }
        else
        {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale)
    {
        if (delegate != null)
        {
            delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
    {
        if (delegate != null)
        {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
        else
        {
            // Without a delegate the base client sends the cancel message and the load stops.
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event)
    {
        if (delegate != null)
        {
            delegate.onUnhandledKeyEvent(view, event);
        }
        else
        {
            super.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
    {
        if (delegate != null)
        {
            // Returning true keeps the key event from the WebView.
            return delegate.shouldOverrideKeyEvent(view, event);
        }
        else
        {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (delegate != null)
        {
            // The delegate's answer decides whether the WebView loads the URL itself (false) or
            // leaves it to the app (true).
            return delegate.shouldOverrideUrlLoading(view, url);
        }
        else
        {
            // The base method returns false, so the WebView follows the link itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * From Lollipop on this request-based overload is the one the WebView calls; a delegate that
     * overrides only the URL overload still receives those calls through its base implementation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
        if (delegate != null)
        {
            // A null response lets the WebView load the resource from the network as usual.
            return delegate.shouldInterceptRequest(view, request);
        }
        else
        {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Used on API levels below Lollipop, and by the base request-based overload.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        if (delegate != null)
        {
            return delegate.shouldInterceptRequest(view, url);
        }
        else
        {
            return super.shouldInterceptRequest(view, url);
        }
    }
}
