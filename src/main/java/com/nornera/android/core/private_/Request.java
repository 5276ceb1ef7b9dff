package com.nornera.android.core.private_;

/**
 * One request of the SDK: how to build its HTTP call and how to read the answer. Dispatched with
 * {@link RequestDispatcher}, which runs both on a worker thread.
 *
 * @param <T> the parsed result type.
 */
public abstract class Request<T>
{
    private final ErrorHandlerRegistry errorHandlers;
    private RequestExecutor executor;

    /**
     * A request whose error responses are not mapped to typed errors.
     */
    public Request()
    {
        this(null);
    }

    /**
     * A request whose error responses are mapped to typed errors by the registry's handlers.
     */
    public Request(ErrorHandlerRegistry errorHandlers)
    {
        this.errorHandlers = errorHandlers;
    }

    /**
     * Builds the HTTP call. Runs on the worker, so what it throws reaches the callback's onError.
     */
    public abstract HttpRequest createRequest() throws Throwable;

    /**
     * Turns the response body, the cached content or, for a persistent request, the cached
     * file's path into the result.
     */
    public abstract T parse(byte[] content) throws Throwable;

    /**
     * Called once after each dispatch of this request has completed. Does nothing by default.
     */
    public void onRequestOverview(RequestOverview overview)
    {
    }

    /**
     * The token step that must precede this request, or null (the default) if there is none.
     */
    public TokenRequest<?> getTokenRequest()
    {
        return null;
    }

    /**
     * The executor the dispatcher runs this request on.
     */
    public void setExecutor(RequestExecutor executor)
    {
        this.executor = executor;
    }

    ErrorHandlerRegistry getErrorHandlers()
    {
        return errorHandlers;
    }

    RequestExecutor getExecutor()
    {
        return executor;
    }
}
