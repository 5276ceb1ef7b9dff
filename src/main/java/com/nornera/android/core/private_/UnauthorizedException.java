package com.nornera.android.core.private_;

/**
 * The application is not registered, or the server refused the request (HTTP 401 or 403).
 */
public class UnauthorizedException extends ApiError
{
    private static final long serialVersionUID = 6613280117459264874L;

    public UnauthorizedException(String message)
    {
        super(message);
    }
}
