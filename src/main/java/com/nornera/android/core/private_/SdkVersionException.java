package com.nornera.android.core.private_;

/**
 * The device's Android version is below the one the SDK supports.
 */
public class SdkVersionException extends ApiError
{
    private static final long serialVersionUID = -823064937105126574L;

    public SdkVersionException(String message)
    {
        super(message);
    }
}
