package com.nornera.android.core.private_;

/**
 * The device is offline, or the server could not be reached, so the request was not answered.
 */
public class NetworkUnavailableException extends ApiError
{
    private static final long serialVersionUID = -2318844153406260521L;

    public NetworkUnavailableException()
    {
        super("Network not available");
    }
}
