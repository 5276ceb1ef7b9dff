package com.nornera.android.core.private_;

/**
 * The work of a task built with {@link TaskManager}. Whatever it throws goes to the task's
 * {@link ErrorHandler}, or to its module when there is none; it never reaches the thread that
 * runs it.
 */
public interface TaskAction
{
    /**
     * The task body, run once on the executor the task was given.
     */
    void run() throws Throwable;
}
