package com.nornera.android.core.private_;

/**
 * Receives the single outcome of a dispatched request, on the worker thread that ran it.
 *
 * @param <T> the parsed result type.
 */
public interface ResponseCallback<T>
{
    /**
     * The parsed result; null for requests of Void.
     */
    void onSuccess(T value);

    /**
     * The failure of the request.
     */
    void onError(ApiError error);
}
