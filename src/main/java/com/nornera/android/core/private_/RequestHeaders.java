package com.nornera.android.core.private_;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers an HttpRequest sends, by name.
 */
public final class RequestHeaders
{
    private final Map<String, String> headers = new LinkedHashMap<>();

    private RequestHeaders()
    {
    }

    /**
     * The SDK's fixed headers: none beyond those the connection sends itself.
     */
    public static RequestHeaders defaults()
    {
        return new RequestHeaders();
    }

    /**
     * The defaults plus the WebView's User-Agent, for content shown in the SDK's WebViews.
     */
    public static RequestHeaders forContext(Context context)
    {
        RequestHeaders headers = defaults();
        String userAgent = UserAgentProvider.getUserAgent(context);
        if (userAgent != null)
        {
            headers.headers.put("User-Agent", userAgent);
        }
        return headers;
    }

    Map<String, String> asMap()
    {
        return Collections.unmodifiableMap(headers);
    }
}
