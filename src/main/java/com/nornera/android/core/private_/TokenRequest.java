package com.nornera.android.core.private_;

/**
 * The token step of a token-authorised request. It carries the token the caller was given; the
 * dispatcher sends it with the main request.
 *
 * @param <T> the token type.
 */
public class TokenRequest<T>
{
    private final T token;

    TokenRequest(T token)
    {
        this.token = token;
    }

    T getToken()
    {
        return token;
    }
}
