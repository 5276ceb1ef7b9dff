/*
 * Exercises native ad loading against the ad server that AdServerRule runs, and the viewability
 * and image-download helpers that loading relies on. Listener and download callbacks append short
 * strings to events. The server's recorded hits, grouped by path, show which URLs the SDK
 * requested. The manager tests bind an example layout's views through binder, load with
 * AdManagerFactory.createNativeAdManager, then poll with await, which advances the main looper
 * until a condition holds. The last tests drive ViewabilityTracker and ImageViewDownloadManager
 * directly.
 */
package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.ClickCoordinatesEvent;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.EventSubscription;
import com.nornera.android.core.LogConfig;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.ResponseCallback;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * J7: a native ad from the stand-in ad server filling the app's own views through
 * AdManagerFactory.createNativeAdManager and AdManager.loadAd.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest
{
  /**
   * A fresh server for each test; hits(path) returns the query strings recorded for that path,
   * such as "ad=1".
   */
  @Rule
  public final AdServerRule server = new AdServerRule();

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Shared by every recorder and record callback; it is synchronized because callbacks may add
   * entries while await polls it.
   */
  private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

  @Test
  public void nativeAdFillsTheAppViewsCountsTheImpressionAndRefreshes() throws Exception
  {
    // The window manager's part: the activity's window is shown to the user.
    System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Inflated with no parent and then set as the content view, so the views are attached to a
    // window that is marked visible.
    final View container = LayoutInflater.from(activity).inflate(R.layout.example_native_ad, null);
    activity.setContentView(container);
    NativeViewBinder binder = binder(container);

    // NATIVE_LARGE matches the mapped native views, unlike the display type used in the error
    // test.
    final AdManager manager = AdManagerFactory.createNativeAdManager(binder, AdType.NATIVE_LARGE, recorder());
    manager.setAdUnitId("native_refresh");
    // A device has been up longer than the refresh interval; Robolectric's clock starts near 0.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    // Loads asynchronously; the outcome arrives as a "ready" or "error …" entry in events.
    manager.loadAd(activity, new AdRequest());

    // The ready event alone is not enough: image and icon hold a BitmapDrawable only once both
    // downloads have been bound.
    await(() -> !events.isEmpty() && bitmapIn(container, R.id.ilm_image) && bitmapIn(container, R.id.ilm_icon));
    // Exactly one ready so far: no error and no refresh yet.
    assertEquals(Collections.singletonList("ready"), events);
    assertTrue(manager.isLoaded());
    assertEquals("Stand-in native ad 1", text(container, R.id.ilm_title));
    assertEquals("A native ad from the stand-in ad server.", text(container, R.id.ilm_description));
    assertEquals("Learn more", text(container, R.id.ilm_call_to_action));
    // Two image hits: the ad's image and its icon, each fetched once.
    assertEquals(2, server.hits("image").size());

    // Viewable for the minimum duration: the impression URLs are hit once.
    await(() -> !server.hits("impression").isEmpty());
    // awaitHits waits for at least one viewability hit; a frequency of 1 for "ad=1" means the
    // first ad was reported once, not on every poll.
    assertEquals(1, Collections.frequency(server.awaitHits("viewability", 1), "ad=1"));

    // The server's refresh rate (1 s) brings the next ad into the same views.
    await(() -> "Stand-in native ad 2".equals(text(container, R.id.ilm_title)));
    // subList(0, 2) because refreshing keeps going, and a third ready may already have been
    // recorded.
    assertEquals(Arrays.asList("ready", "ready"), events.subList(0, 2));

    // Once the new ad is viewable, a tap on the title is a click, tracked with the point the finger
    // landed on.
    await(() -> server.hits("impression").size() >= 2);
    // Filled by the event-tracker subscription below; synchronized because the event may be
    // delivered off the test thread.
    final List<ClickCoordinatesEvent> clicks = Collections.synchronizedList(new ArrayList<ClickCoordinatesEvent>());
    CommonServices.getEventTracker().subscribe(ClickCoordinatesEvent.class,
        new EventSubscription<ClickCoordinatesEvent>(AdsModules.adsModule, "test", clicks::add));
    TestSupport.installBrowser();
    View title = container.findViewById(R.id.ilm_title);
    long now = SystemClock.uptimeMillis();
    // ACTION_DOWN at (12, 7) records where the finger landed; performClick then fires the click,
    // and that point travels into the ClickCoordinatesEvent.
    title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 7, 0));
    title.performClick();
    // The click has to open AdActivity before the click event is awaited.
    TestSupport.startedActivity(AdActivity.class);
    await(() -> !clicks.isEmpty());
    assertTrue(clicks.get(0).getAccepted());
    // The recorded coordinate equals the down event's x and y.
    assertEquals(new PointF(12, 7), clicks.get(0).getCoordinate());
  }

  @Test
  public void anAdItsViewsCannotShowIsAnErrorAndTheNextLoadIsSent() throws Exception
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View container = LayoutInflater.from(activity).inflate(R.layout.example_native_ad, null);
    // A display ad for native views: binding it fails.
    AdManager manager = AdManagerFactory.createNativeAdManager(binder(container), AdType.DISPLAY_BANNER_SMALL,
        recorder());
    manager.setAdUnitId("banner_unit");
    // Moves uptime past the refresh interval, as in the first test, so loading is not held back by
    // a near-zero clock.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(1));

    manager.loadAd(activity, new AdRequest());
    // The second load waits for the first error, so the two requests do not overlap.
    await(() -> events.size() == 1);
    manager.loadAd(activity, new AdRequest());
    await(() -> events.size() == 2);
    // Both loads fail the same way: a failed bind does not stop later loads from running.
    assertEquals(Arrays.asList("error " + AdError.INTERNAL_ERROR, "error " + AdError.INTERNAL_ERROR), events);
    // Each load still reaches ad_for, so the error comes after the ad arrives, while it is being
    // bound.
    assertEquals(2, server.hits("ad_for").size());
  }

  @Test
  public void pauseCancelsTheRefreshThatARefreshScheduledAgain() throws Exception
  {
    System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View container = LayoutInflater.from(activity).inflate(R.layout.example_native_ad, null);
    activity.setContentView(container);
    AdManager manager = AdManagerFactory.createNativeAdManager(binder(container), AdType.NATIVE_LARGE, recorder());
    manager.setAdUnitId("native_refresh");
    ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    manager.loadAd(activity, new AdRequest());
    // This class's await advances the main looper, which lets the first ad load and its refresh be
    // scheduled.
    await(() -> TestSupport.logged("Ad view refresh was resumed. Will refresh in 1000ms."));

    // The main looper's clock stands still: when the refresh comes due, less than the server's
    // refresh rate has passed on it, so loadAd schedules the rest of the interval.
    assertTrue(TestSupport.await(() -> loggedStart("Ad view refresh was started. Will refresh in ")));
    // The pause comes after the refresh has rescheduled itself, so it has to cancel that second
    // scheduled load.
    manager.pause();
    // A minute is far past the one-second interval, so any refresh that survived the pause would
    // come due.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    // The condition is never true, so this simply waits out the 3000 limit while pending work
    // runs.
    TestSupport.await(() -> false, 3000);
    // Only the first ad_for request reached the server; no refresh got through.
    assertEquals(1, server.hits("ad_for").size());
  }

  @Test
  public void aReleasedAdStaysUntrackedWhenItsWaitingViewsAttach() throws Exception
  {
    System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LinearLayout container = new LinearLayout(activity);
    View first = new View(activity);
    View second = new View(activity);
    container.addView(first, new LinearLayout.LayoutParams(100, 100));
    container.addView(second, new LinearLayout.LayoutParams(100, 100));
    // An empty JSON object is enough: the tracker only uses the ad as a key for its views.
    Advertisement ad = new DisplayAdvertisement(new JSONObject("{}"), "native");

    ViewabilityTracker tracker = new ViewabilityTracker();
    ViewabilityTracker.ViewabilityListener listener = new ViewabilityTracker.ViewabilityListener()
    {
      @Override
      public void onViewable()
      {
        events.add("viewable");
      }

      @Override
      public void onFocusChange(boolean hasFocus)
      {
        events.add("focus " + hasFocus);
      }
    };
    // The tracker AdManager uses: one ad waiting on two views that are not attached yet.
    tracker.track(ad, first, listener);
    // The same ad is tracked on two views before either is attached, so both wait for attachment.
    tracker.track(ad, second, listener);
    tracker.release(ad);
    // Drops anything the track or release calls produced themselves, so only events after
    // attachment count.
    events.clear();

    activity.setContentView(container);
    // Runs the main looper two seconds ahead, so any viewability check left behind would have
    // fired.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    // Neither viewable nor focus events: release dropped both waiting views.
    assertEquals(Collections.emptyList(), events);
  }

  @Test
  public void aFailedImageLeavesTheViewTransparentOrShowsTheErrorImage() throws Exception
  {
    ImageView plain = new ImageView(context);
    ImageView withErrorImage = new ImageView(context);
    ColorDrawable errorImage = new ColorDrawable(Color.RED);

    // The stand-in answers 404 outside its /img/ path.
    ImageViewDownloadManager.with(context).load(server.baseUrl() + "/missing/a.png")
        .listener(record("plain")).into(plain);
    // Same failing kind of URL, but with an error drawable and showErrorImage on.
    ImageViewDownloadManager.with(context).load(server.baseUrl() + "/missing/b.png")
        .errorDrawable(errorImage).showErrorImage(true).listener(record("error image")).into(withErrorImage);

    // Both downloads report, in either order, hence containsAll rather than an ordered check.
    await(() -> events.size() == 2);
    assertTrue(events.containsAll(Arrays.asList("plain failed", "error image failed")));
    // Without an error image the failed view is left at alpha 0.
    assertEquals(0f, plain.getAlpha(), 0f);
    // The error drawable is set as the very same instance and shown fully opaque.
    assertSame(errorImage, withErrorImage.getDrawable());
    assertEquals(1f, withErrorImage.getAlpha(), 0f);
  }

  @Test
  public void aCachedImageStaysInTheNextViewThatShowsIt() throws Exception
  {
    String url = server.baseUrl() + "/img/image-1.png";
    ImageView first = new ImageView(context);
    ImageView second = new ImageView(context);
    ImageViewDownloadManager.with(context).load(url).listener(record("first")).into(first);
    // The first load goes to the network and fills the memory cache.
    await(() -> events.contains("first loaded"));

    // The second view gets the bitmap from the memory cache, bound on the main thread.
    ImageViewDownloadManager.with(context).load(url).listener(record("second")).into(second);
    // Idling the main looper delivers the cached bitmap and its callback before the checks.
    ShadowLooper.idleMainLooper();
    // The order is fixed because the second callback comes only after the main looper is idled.
    assertEquals(Arrays.asList("first loaded", "second loaded"), events);
    assertTrue(second.getDrawable() instanceof BitmapDrawable);
    // One image hit in total: the second view never went to the server.
    assertEquals(1, server.hits("image").size());
  }

  /**
   * Maps the layout's five ids, so the ad's title, description, call to action, image and icon
   * land in the app's own views.
   */
  private static NativeViewBinder binder(View container)
  {
    return new NativeViewBinder.Builder().setContainer(container)
        .setMapper(new NativeAdViewMapper.Builder().setTitleId(R.id.ilm_title)
            .setDescriptionId(R.id.ilm_description).setCallToActionId(R.id.ilm_call_to_action)
            .setImageId(R.id.ilm_image).setIconId(R.id.ilm_icon).build())
        .build();
  }

  /**
   * Records "ready", or "error " followed by the AdError, for each callback in the order received.
   */
  private AdManagerListener recorder()
  {
    return new AdManagerListener()
    {
      @Override
      public void onAdViewReady(AdManager adManager)
      {
        events.add("ready");
      }

      @Override
      public void onAdError(AdManager adManager, AdError error)
      {
        events.add("error " + error);
      }
    };
  }

  /**
   * Matches a prefix because the remaining delay in the message varies from run to run.
   */
  private static boolean loggedStart(String prefix)
  {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogConfig.TAG))
    {
      if (item.msg.startsWith(prefix))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Turns each download outcome into "<name> loaded" or "<name> failed".
   */
  private ResponseCallback<Void> record(final String name)
  {
    return new ResponseCallback<Void>()
    {
      @Override
      public void onSuccess(Void value)
      {
        events.add(name + " loaded");
      }

      @Override
      public void onError(ApiError error)
      {
        events.add(name + " failed");
      }
    };
  }

  private static String text(View container, int id)
  {
    // Casts to TextView; an id that maps to another view type throws ClassCastException.
    return ((TextView) container.findViewById(id)).getText().toString();
  }

  private static boolean bitmapIn(View container, int id)
  {
    // True only once a downloaded bitmap has been bound; an empty or error drawable gives false.
    return ((ImageView) container.findViewById(id)).getDrawable() instanceof BitmapDrawable;
  }

  /**
   * Idles the main looper (advancing its clock) until the condition holds, for up to 20 s.
   */
  private static void await(BooleanSupplier condition)
  {
    // Each poll moves the main looper on by 100 ms, so timers the SDK posted come due as the wait
    // goes on.
    assertTrue("condition not reached in 20 s", TestSupport.awaitTicking(condition, Duration.ofMillis(100)));
  }
}
