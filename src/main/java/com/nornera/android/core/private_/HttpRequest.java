package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.util.UrlUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP GET call: its URL and query parameters, headers and cache handling.
 */
public class HttpRequest
{
    private final Context context;
    private final String url;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private RequestHeaders headers;
    private CachePolicy cachePolicy;
    private boolean persistent;

    /**
     * A GET request to the URL. The context is used for the connectivity check and the headers.
     */
    public HttpRequest(Context context, String url)
    {
        this.context = context;
        this.url = url;
    }

    /**
     * The headers sent with the request.
     */
    public void setHeaders(RequestHeaders headers)
    {
        this.headers = headers;
    }

    /**
     * Adds a query parameter, URL-encoded into the URL; a null value is sent empty.
     */
    public void addParameter(String name, String value)
    {
        parameters.put(name, value == null ? "" : value);
    }

    /**
     * Looks the response up in, and stores it into, the policy's cache under its key.
     */
    public void setCachePolicy(CachePolicy policy)
    {
        this.cachePolicy = policy;
    }

    /**
     * When true, the response is kept as a file of the policy's cache, and parse receives that
     * file's absolute path (UTF-8) instead of the body.
     */
    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    Context getContext()
    {
        return context;
    }

    String getMethod()
    {
        return "GET";
    }

    /**
     * The URL with the query parameters appended.
     */
    String getUrl()
    {
        return UrlUtils.appendQueryParameters(url, parameters);
    }

    Map<String, String> getHeaders()
    {
        Map<String, String> all = new LinkedHashMap<>();
        if (headers != null)
        {
            all.putAll(headers.asMap());
        }
        return all;
    }

    /**
     * The request body, or null for none.
     */
    byte[] getBody()
    {
        return null;
    }

    CachePolicy getCachePolicy()
    {
        return cachePolicy;
    }

    boolean isPersistent()
    {
        return persistent;
    }
}
