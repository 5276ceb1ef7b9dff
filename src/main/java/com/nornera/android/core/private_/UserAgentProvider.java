package com.nornera.android.core.private_;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The user agent the SDK reports: the device's WebView user agent.
 */
public final class UserAgentProvider
{
    private static volatile String userAgent;

    private UserAgentProvider()
    {
    }

    /**
     * The WebView's default user agent, or the system's http agent when the WebView cannot give
     * one (for example while it is being updated). Kept after the first call. May be null.
     */
    public static String getUserAgent(Context context)
    {
        if (userAgent == null)
        {
            String agent;
            try
            {
                agent = WebSettings.getDefaultUserAgent(context);
            }
            catch (Throwable t)
            {
                agent = null;
            }
            if (agent == null || agent.isEmpty())
            {
                agent = System.getProperty("http.agent");
            }
            userAgent = agent;
        }
        return userAgent;
    }
}
