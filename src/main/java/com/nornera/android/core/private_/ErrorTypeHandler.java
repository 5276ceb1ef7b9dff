package com.nornera.android.core.private_;

/**
 * Turns the error tokens of one domain, sent by the server in an error response, into typed
 * errors. Registered in an {@link ErrorHandlerRegistry}.
 */
public interface ErrorTypeHandler
{
    /**
     * Whether this handler owns the token.
     */
    boolean canHandle(String token);

    /**
     * Always throws the ApiError subtype for the token.
     */
    void throwError(String token) throws ApiError;
}
