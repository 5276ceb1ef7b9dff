package com.nornera.android.core.private_;

/**
 * Receives a failure: the throwable of a task whose action failed, or a storage failure of the
 * request store. Whatever it throws in turn is passed to the task's module.
 */
public interface ErrorHandler
{
    /**
     * Called once with the failure, on the thread where it happened.
     */
    void onError(Throwable error) throws Throwable;
}
