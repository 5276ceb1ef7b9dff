package com.nornera.android.core.private_;

/**
 * A JSON model could not be read from or written to JSON. Deliberately not an {@link ApiError}:
 * at dispatch it reaches the request callback wrapped in a {@link FatalException}.
 */
public class ParseFailure extends Exception
{
    private static final long serialVersionUID = 4405521766321984263L;

    public ParseFailure(String message)
    {
        super(message);
    }

    public ParseFailure(String message, Throwable cause)
    {
        super(message, cause);
    }
}
