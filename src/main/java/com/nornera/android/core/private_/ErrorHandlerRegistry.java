package com.nornera.android.core.private_;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The error-token handlers a request consults when the server answers with an error body.
 */
public class ErrorHandlerRegistry
{
    private final List<ErrorTypeHandler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Appends a handler; earlier handlers are asked first.
     */
    public void addHandler(ErrorTypeHandler handler)
    {
        handlers.add(handler);
    }

    /**
     * Throws the typed error of the first handler that owns the token, asked with the full token
     * ("advertisement.no_ad_available") and then with its domain, the part before the first dot
     * ("advertisement"). The handler always gets the full token. Returns normally when no handler
     * owns it, leaving the caller to report a generic error.
     */
    public void handle(String token) throws ApiError
    {
        if (token == null)
        {
            return;
        }

        int dot = token.indexOf('.');
        String domain = (dot > 0 ? token.substring(0, dot) : token);

        for (ErrorTypeHandler handler : handlers)
        {
            if (handler.canHandle(token) || handler.canHandle(domain))
            {
                handler.throwError(token);
            }
        }
    }
}
