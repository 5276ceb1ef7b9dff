package com.nornera.android.core.private_;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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
                                      new ThreadFactory()
                                      {
                                          private final AtomicInteger count = new AtomicInteger();

                                          @Override
                                          public Thread newThread(Runnable runnable)
                                          {
                                              Thread thread = new Thread(runnable,
                                                      "NorneRa-request-" + count.incrementAndGet());
                                              thread.setDaemon(true);
                                              return thread;
                                          }
                                      });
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
