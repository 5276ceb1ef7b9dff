package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.nornera.android.ads.util.AdsDebugFlags;
import com.nornera.android.core.LogConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The parts the tests and the example play around the SDK under Robolectric: the app starting the
 * SDK, the main looper running until a condition holds, the activity the SDK started, the renderer
 * finishing a page, the player moving on, the user's tap, an app installed on the device; and a
 * view found in a tree, a line found in the SDK's log.
 */
public final class TestSupport
{
  /**
   * The ads key the tests start the SDK with.
   */
  public static final String ADS_KEY = "example-ads-key";

  private TestSupport()
  {
  }

  /**
   * Starts the SDK for the test's application with ADS_KEY, as an app does.
   */
  public static void initSdk()
  {
    Application app = RuntimeEnvironment.getApplication();
    NorneRaOptions options = NorneRaOptions.newInstance(app);
    options.setAdsKey(ADS_KEY);
    NorneRa.init(app, options);
  }

  /**
   * Runs the main looper's due tasks until the condition holds, for up to 20 s of real time;
   * returns whether it holds.
   */
  public static boolean await(BooleanSupplier condition)
  {
    return await(condition, 20000, Duration.ZERO);
  }

  /**
   * Runs the main looper's due tasks until the condition holds, for up to millis of real time;
   * returns whether it holds.
   */
  public static boolean await(BooleanSupplier condition, long millis)
  {
    return await(condition, millis, Duration.ZERO);
  }

  /**
   * Like await, but the main looper's clock moves on by tick each round, so delayed tasks come
   * due.
   */
  public static boolean awaitTicking(BooleanSupplier condition, Duration tick)
  {
    return await(condition, 20000, tick);
  }

  private static boolean await(BooleanSupplier condition, long millis, Duration tick)
  {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
      {
        return false;
      }
      if (tick.isZero())
      {
        ShadowLooper.idleMainLooper();
      }
      else
      {
        ShadowLooper.idleMainLooper(tick.toMillis(), TimeUnit.MILLISECONDS);
      }
      try
      {
        Thread.sleep(10);
      }
      catch (InterruptedException e)
      {
        throw new AssertionError(e);
      }
    }
    return true;
  }

  /**
   * Waits up to 20 s for the next activity the app started, checks that it is the given one and
   * builds it up to resumed: Robolectric does not create a started activity itself.
   */
  public static <T extends Activity> ActivityController<T> startedActivity(Class<T> type)
  {
    Application app = RuntimeEnvironment.getApplication();
    await(() -> shadowOf(app).peekNextStartedActivity() != null);
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertNotNull(intent);
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup();
  }

  /**
   * The first view of the type in the tree under view (view itself included), or null.
   */
  public static <T extends View> T find(View view, Class<T> type)
  {
    if (type.isInstance(view))
    {
      return type.cast(view);
    }
    if (view instanceof ViewGroup)
    {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
      {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * The WebView under view once the SDK has loaded its page data into it, else null.
   */
  public static WebView loadedWebView(View view)
  {
    WebView webView = find(view, WebView.class);
    return webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null ? webView : null;
  }

  /**
   * The renderer's part: the ad page in the web view finished loading.
   */
  public static void finishPage(WebView webView)
  {
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/adsdk/");
  }

  /**
   * The user's part: a finger on the ad, and the link it lands on.
   */
  public static void tap(WebView webView, String url)
  {
    long now = SystemClock.uptimeMillis();
    webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    ShadowLooper.idleMainLooper();
  }

  /**
   * The player's part: the playback position moves on, and the SDK's monitor (polling every 30 ms
   * of main-looper time) sees it.
   */
  public static void playTo(VideoView video, int position)
  {
    video.seekTo(position);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /**
   * The device's part: an installed app whose activity views links of the given schemes.
   */
  public static void installApp(String packageName, String... schemes)
  {
    Application app = RuntimeEnvironment.getApplication();
    ComponentName component = new ComponentName(packageName, packageName + ".ViewActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    for (String scheme : schemes)
    {
      filter.addDataScheme(scheme);
    }
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
  }

  /**
   * The device's browser: an installed app that views http and https links.
   */
  public static void installBrowser()
  {
    installApp("org.example.browser", "http", "https");
  }

  /**
   * Whether the SDK has logged the message.
   */
  public static boolean logged(String message)
  {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogConfig.TAG))
    {
      if (message.equals(item.msg))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Sets the SDK's cached answer to whether the location SDK is present (null: asks again).
   */
  public static void setLocationSdkAvailable(Boolean available) throws Exception
  {
    Field field = AdsDebugFlags.class.getDeclaredField("cachedAvailability");
    field.setAccessible(true);
    field.set(null, available);
  }
}
