package com.nornera.android.core.private_;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs request work on its own small pool of daemon threads, so requests blocked on the network
 * do not starve the shared background queue.
 */
public class RequestExecutor implements Executor
{
    private static final int THREADS = 4;

    private final ThreadPoolExecutor pool;

    public RequestExecutor()
    {
        pool = new ThreadPoolExecutor(THREADS, THREADS,
                                      60L, TimeUnit.SECONDS,
                                      new LinkedBlockingQueue<Runnable>(),
                                      ThreadPools.daemonThreads("NorneRa-request"));
        pool.allowCoreThreadTimeOut(true);
    }

    /**
     * Runs the command on one of the request threads.
     */
    @Override
    public void execute(Runnable command)
    {
        pool.execute(command);
    }
}
