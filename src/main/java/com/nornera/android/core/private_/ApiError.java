package com.nornera.android.core.private_;

import org.json.JSONObject;

/**
 * A failure of an SDK request or service, the single error type that
 * {@link ResponseCallback#onError(ApiError)} receives. Its subtypes name the expected outcomes;
 * {@link FatalException} wraps the unexpected ones.
 */
public class ApiError extends Exception
{
    private static final long serialVersionUID = -5470271587542406281L;

    /**
     * The JSON body of the HTTP error response, when there was one.
     */
    private transient JSONObject responseBody;

    public ApiError(String message)
    {
        super(message);
    }

    public ApiError(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * The JSON body of the HTTP error response that caused this error, or null.
     */
    public JSONObject getResponseBody()
    {
        return responseBody;
    }

    /**
     * Attaches the JSON body of the HTTP error response.
     */
    public void setResponseBody(JSONObject body)
    {
        this.responseBody = body;
    }

    /**
     * One line for logs and failure events: "SimpleClassName: message", followed by the cause in
     * the same form when there is one. Gives "null" for null.
     */
    public static String describe(Throwable t)
    {
        if (t == null)
        {
            return "null";
        }

        String text = t.getClass().getSimpleName() + ": " + t.getMessage();
        Throwable cause = t.getCause();
        if (cause != null && cause != t)
        {
            text += " (caused by " + cause.getClass().getSimpleName() + ": " + cause.getMessage() + ")";
        }
        return text;
    }

    /**
     * Whether the throwable is an ApiError.
     */
    public static boolean isApiError(Throwable t)
    {
        return t instanceof ApiError;
    }
}
