/*
 * Holds the facts of one finished request dispatch in final fields, set once by the constructor,
 * so a summary never changes after it is built.
 */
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

    /**
     * Package-private, so only code in this package can build a summary; each argument is stored
     * exactly as given, with no checks.
     */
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
}
