package com.nornera.android.core.private_;

/**
 * No response arrived within the request's timeout.
 */
public class AdvertisementTimeoutException extends ApiError
{
    private static final long serialVersionUID = 3970236645580112790L;

    public AdvertisementTimeoutException()
    {
        super("The request has timed out");
    }
}
