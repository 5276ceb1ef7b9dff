package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.util.CancelableTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Builds and runs one task: an action on an executor, with an optional error handler, owner
 * module and delay. Each caller builds a throw-away instance with {@link #create()}.
 * <p>
 * A throwable leaving the action goes to the error handler. If there is none, or the handler
 * throws in turn, it goes to the module's uncaughtException. With no module either, it is
 * logged. Nothing is ever rethrown on the thread that runs the task.
 */
public final class TaskManager
{
    private static final String TAG = "NorneRa.TaskManager";

    /**
     * One shared daemon thread that waits out the delays, then hands the tasks to their
     * executors.
     */
    private static final ScheduledExecutorService SCHEDULER =
            new ScheduledThreadPoolExecutor(1, ThreadPools.daemonThreads("NorneRa-scheduler"));

    private Executor executor;
    private TaskAction action;
    private ErrorHandler errorHandler;
    private Thread.UncaughtExceptionHandler module;
    private long delayMillis;

    private TaskManager()
    {
    }

    /**
     * A new, empty task.
     */
    public static TaskManager create()
    {
        return new TaskManager();
    }

    /**
     * The executor the action runs on.
     */
    public TaskManager runOn(Executor executor)
    {
        this.executor = executor;
        return this;
    }

    /**
     * The work of the task.
     */
    public TaskManager withAction(TaskAction action)
    {
        this.action = action;
        return this;
    }

    /**
     * Receives whatever the action throws, on the same thread, after the action failed.
     */
    public TaskManager withErrorHandler(ErrorHandler handler)
    {
        this.errorHandler = handler;
        return this;
    }

    /**
     * The owner module, which gets the failures that no error handler took.
     */
    public TaskManager withModule(Thread.UncaughtExceptionHandler module)
    {
        this.module = module;
        return this;
    }

    /**
     * Runs the action only after this many milliseconds.
     */
    public TaskManager withDelay(long delayMillis)
    {
        this.delayMillis = delayMillis;
        return this;
    }

    /**
     * Hands the task to its executor, at once or after the delay. A CancelableTask that is
     * cancelled by the time the task runs is skipped.
     */
    public void execute()
    {
        final Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                runAction();
            }
        };

        if (delayMillis > 0)
        {
            SCHEDULER.schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        executor.execute(task);
                    }
                    catch (Throwable t)
                    {
                        report(t);
                    }
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        }
        else
        {
            executor.execute(task);
        }
    }

    private void runAction()
    {
        if (action instanceof CancelableTask &&
                ((CancelableTask) action).isCancelled())
        {
            return;
        }

        try
        {
            action.run();
        }
        catch (Throwable error)
        {
            if (errorHandler == null)
            {
                report(error);
                return;
            }

            try
            {
                errorHandler.onError(error);
            }
            catch (Throwable handlerError)
            {
                report(handlerError);
            }
        }
    }

    /**
     * Passes a failure to the module, or logs it when there is no module or the module fails.
     */
    private void report(Throwable error)
    {
        if (module != null)
        {
            try
            {
                module.uncaughtException(Thread.currentThread(), error);
                return;
            }
            catch (Throwable moduleError)
            {
                Log.e(TAG, "Task error could not be reported: " + ApiError.describe(moduleError));
            }
        }
        Log.e(TAG, "Task failed: " + ApiError.describe(error), error);
    }
}
