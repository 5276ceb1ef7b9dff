package com.nornera.android.core.private_;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The handle of a dispatched request: cancels it and keeps the callbacks of the callers that
 * wait for the same request.
 */
public class RequestHandle
{
    private final Future<?> dispatched;
    private final ArrayList<ResponseCallback<?>> callbacks = new ArrayList<>();

    private RequestHandle(Future<?> dispatched)
    {
        this.dispatched = dispatched;
    }

    /**
     * A handle for the dispatched request, with no waiting callbacks.
     */
    public static RequestHandle of(Future<?> dispatched)
    {
        return new RequestHandle(dispatched);
    }

    /**
     * Cancels the request; no callback is called afterwards.
     */
    public void cancel()
    {
        dispatched.cancel(true);
    }

    /**
     * Adds a caller that waits for this request's result.
     */
    public synchronized void addCallback(ResponseCallback<?> callback)
    {
        callbacks.add(callback);
    }

    /**
     * A snapshot (an ArrayList) of the callbacks added with addCallback.
     */
    public synchronized List<ResponseCallback<?>> getCallbacks()
    {
        return new ArrayList<>(callbacks);
    }
}
