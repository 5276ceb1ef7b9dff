package com.nornera.android.core.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The two executors the SDK's tasks run on: the Android main thread and a shared pool of
 * background workers.
 */
public final class ThreadPools
{
    /**
     * Posts every command to the main looper, even when the caller is already on the main
     * thread, so a callback never runs inline.
     */
    private static final Executor MAIN_QUEUE = new Executor()
    {
        @Override
        public void execute(Runnable command)
        {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * A cached pool of daemon threads: idle workers end after a minute, and a task that waits on
     * another task of this queue cannot starve it.
     */
    private static final ExecutorService BACKGROUND_QUEUE =
            new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                                   60L, TimeUnit.SECONDS,
                                   new SynchronousQueue<Runnable>(),
                                   daemonThreads("NorneRa-background"));

    private ThreadPools()
    {
    }

    /**
     * The executor that runs each command on the Android main thread.
     */
    public static Executor mainQueue()
    {
        return MAIN_QUEUE;
    }

    /**
     * The shared executor that runs each command on a background worker.
     */
    public static Executor backgroundQueue()
    {
        return BACKGROUND_QUEUE;
    }

    /**
     * Makes the daemon threads of an SDK pool, named prefix-1, prefix-2 and so on.
     */
    static ThreadFactory daemonThreads(final String prefix)
    {
        return new ThreadFactory()
        {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable)
            {
                Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
