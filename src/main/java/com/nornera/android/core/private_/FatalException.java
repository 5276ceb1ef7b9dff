package com.nornera.android.core.private_;

/**
 * Wraps an unexpected throwable so it can travel through
 * {@link ResponseCallback#onError(ApiError)}. Receivers forward it to the error notifier.
 */
public class FatalException extends ApiError
{
    private static final long serialVersionUID = 2907152286412983305L;

    public FatalException(Throwable cause)
    {
        super(describe(cause), cause);
    }
}
