package com.nornera.android.core.private_;

/**
 * The summary of one completed request dispatch.
 */
public class RequestOverview
{
    private final String url;
    private final String method;
    private final int statusCode;
    private final long durationMillis;
    private final long responseBytes;
    private final boolean fromCache;
    private final String error;

    RequestOverview(String url, String method, int statusCode, long durationMillis,
                    long responseBytes, boolean fromCache, String error)
    {
        this.url = url;
        this.method = method;
        this.statusCode = statusCode;
        this.durationMillis = durationMillis;
        this.responseBytes = responseBytes;
        this.fromCache = fromCache;
        this.error = error;
    }

    /**
     * The URL with its query, or null if the request could not be built.
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * "GET" or "POST", or null if the request could not be built.
     */
    public String getMethod()
    {
        return method;
    }

    /**
     * The HTTP status, or -1 when no response was received.
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * Milliseconds from the start of the work to its end.
     */
    public long getDurationMillis()
    {
        return durationMillis;
    }

    /**
     * The size of the response body or of the cached content.
     */
    public long getResponseBytes()
    {
        return responseBytes;
    }

    /**
     * Whether the content came from the cache, with no network call.
     */
    public boolean isFromCache()
    {
        return fromCache;
    }

    /**
     * The failure, as ApiError.describe gives it, or null on success.
     */
    public String getError()
    {
        return error;
    }
}
