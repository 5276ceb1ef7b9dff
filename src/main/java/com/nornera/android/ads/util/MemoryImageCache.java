/*
 * Keeps decoded bitmaps in memory, keyed by URL, in a least-recently-used cache whose byte limit
 * is derived from the app's memory class and capped at 10 MiB. Every put or get stamps the last
 * access time. The first put starts a background task that wakes every four minutes and evicts
 * everything once the cache has gone unused for over two minutes. After such a clear, the next put
 * schedules a new task.
 */
package com.nornera.android.ads.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.util.LruCache;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.BackgroundScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MemoryImageCache implements ImageCache
{

  private static final String logTag = LogTags.forClass(ImageCache.class);

  private static final long TRIM_CACHE_SCHEDULE_DELAY = TimeUnit.MINUTES.toMillis(4);

  private static final long TRIM_CACHE_IDLE_INTERVAL = TimeUnit.MINUTES.toMillis(2);

  private static final int MAX_CACHE_BYTES = 10 * 1024 * 1024;

  private static final int DEFAULT_CACHE_SIZE = 7;

  /**
   * Static and read only in computeMaxSize, so setCacheSizePercent affects caches constructed
   * afterwards, not existing ones.
   */
  private static int cacheSizePercent = DEFAULT_CACHE_SIZE;

  private LruCache<String, Bitmap> cache;

  private AtomicBoolean cleanupScheduled;

  private BackgroundScheduler scheduler;

  private Long lastAccessTime;

  public MemoryImageCache(Context context)
  {
    // Any failure here is swallowed, leaving cache and the fields after it null; get then returns
    // null.
    try
    {
      cache = new BitmapLruCache(context);
      cleanupScheduled = new AtomicBoolean();
      scheduler = new BackgroundScheduler("InLocoMemoryCache");
    }
    catch(Throwable e)
    {
    }
  }

  @Override
  public Bitmap put(String url, Bitmap bitmap)
  {
    lastAccessTime = SystemClock.elapsedRealtime();

    // The flag stays true while a cleanup task is pending, so only one task exists at a time.
    if(cleanupScheduled.compareAndSet(false, true))
    {
      scheduleCleanup();
    }

    return cache != null ? cache.put(url, bitmap) : null;
  }

  @Override
  public Bitmap get(String url)
  {
    lastAccessTime = SystemClock.elapsedRealtime();
    return cache != null ? cache.get(url) : null;
  }

  private void scheduleCleanup()
  {
    scheduler.schedule(new Runnable()
    {
      @Override
      public void run()
      {
        if (lastAccessTime != null)
        {
          Long idle = SystemClock.elapsedRealtime() - lastAccessTime;
          boolean isIdle = TRIM_CACHE_IDLE_INTERVAL < idle;

          // isIdle is the expected value: the flag is true while pending, so the swap succeeds
          // only when idle, resetting the flag and clearing the cache; otherwise the task
          // reschedules itself. Example: last access three minutes ago gives idle 180000 > 120000,
          // so the cache is cleared.
          if(cleanupScheduled.compareAndSet(isIdle, false))
          {
            clear();
          }
          else
          {
            scheduler
                .schedule(this, TRIM_CACHE_SCHEDULE_DELAY, TimeUnit.MILLISECONDS);
          }
        }
      }
    }, TRIM_CACHE_SCHEDULE_DELAY, TimeUnit.MILLISECONDS);

    scheduler.start();
  }

  @Override
  public void clear()
  {
    cache.evictAll();
  }

  @Override
  public void setCacheSizePercent(int percent)
  {
    cacheSizePercent = percent;
  }

  private static class BitmapLruCache extends LruCache<String, Bitmap>
  {

    BitmapLruCache(Context context)
    {
      super(computeMaxSize(context));
    }

    protected int bitmapSize(String key, Bitmap value)
    {
      return value.getByteCount();
    }

    private static int computeMaxSize(Context context)
    {
      int maxSize = MAX_CACHE_BYTES;

      // Without a context the limit stays at the 10 MiB cap.
      if(context != null)
      {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Apps that declare a large heap are sized from the large memory class instead.
        boolean isLargeHeap = (context.getApplicationInfo().flags &
            ApplicationInfo.FLAG_LARGE_HEAP) != 0;

        int memoryClass = am.getMemoryClass();
        if(isLargeHeap)
        {
          memoryClass = am.getLargeMemoryClass();
        }

        // Memory class is in megabytes. Example: class 64 at 7 percent gives 1048576 * 64 * 7 /
        // 100, about 4.48 MiB, under the cap; class 256 gives about 17.9 MiB, capped to 10 MiB.
        maxSize = Math.min(
            (int) (1048576L * memoryClass * MemoryImageCache.cacheSizePercent / 100.0),
            MAX_CACHE_BYTES);
      }

      return maxSize;
    }

    @Override
    protected int sizeOf(String key, Bitmap value)
    {
      // Entries are sized by bitmap byte count, so the LRU limit is in bytes.
      return bitmapSize(key, value);
    }

  }

}
