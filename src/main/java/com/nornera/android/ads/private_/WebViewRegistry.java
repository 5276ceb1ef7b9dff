package com.nornera.android.ads.private_;

import android.webkit.WebView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Process-wide registry of the live ad web views. Views are held weakly, so a view that is never
 * unregistered does not leak.
 */
public final class WebViewRegistry
{

    private static final Set<WebView> webViews =
            Collections.synchronizedSet( Collections.newSetFromMap( new WeakHashMap<WebView, Boolean>() ) );

    private WebViewRegistry()
    {
    }

    /**
     * Drops the view from the registry; does nothing when it is not there.
     *
     * @param webView the web view being destroyed
     */
    public static void unregister( WebView webView )
    {
        webViews.remove( webView );
    }
}
