package com.nornera.android.ads;

import static com.nornera.android.ads.TestSupport.await;
import static com.nornera.android.ads.TestSupport.find;
import static com.nornera.android.ads.TestSupport.finishPage;
import static com.nornera.android.ads.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nornera.android.ads.views.NorneRaWebView;
import com.nornera.android.ads.views.ResourcesValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * J3 and J4: banner AdViews against the stand-in ad server. Robolectric's WebView loads nothing,
 * so each test plays the renderer's part by calling the page-finished callback of the client the
 * SDK set on the ad's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest
{
  /**
   * A new server is started before each test and stopped after it, and the SDK is started against
   * it.
   */
  @Rule
  public final AdServerRule server = new AdServerRule();

  private Activity activity;
  /**
   * Each callback adds exactly one entry, and the assertions compare the whole list, so an extra
   * callback fails the test.
   */
  private final List<String> events = new ArrayList<>();

  @Before
  public void setUp()
  {
    // Robolectric reports windows as GONE unless asked to mark them visible.
    System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    // AdView sends a request only 30 s after the last completed one on SystemClock.
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown()
  {
    System.clearProperty("robolectric.areWindowsMarkedVisible");
  }

  @Test
  public void bannerFromXmlRendersTheAdAndRegistersItsImpressionOnce() throws Exception
  {
    showBannerFromXml();

    // Moves the clock past the one second in view that an impression needs.
    ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
    assertTrue(await(hits("viewability", 1), 10000));
    // Another 3 s in view must not bring a second viewability hit, because each ad registers its
    // impression only once.
    ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
    assertFalse(await(hits("viewability", 2), 500));
    assertEquals(Collections.singletonList("ad=1"), server.hits("viewability"));
    assertEquals(Collections.singletonList("ad=1"), server.awaitHits("impression", 1));
    // A single "ready" entry shows that no error callback ran.
    assertEquals(Collections.singletonList("ready"), events);
  }

  @Test
  public void refreshLoadsTheNextAdAtTheConfigIntervalAndPauseKeepsTheTimeLeft() throws Exception
  {
    AdView adView = showBannerFromXml();
    // ad_unit_config.refresh_rate of the stand-in: 30000 ms.
    assertTrue(logged("AdView refresh was started. Will refresh in 30000ms."));

    // After 10 s of the 30000 ms interval, the pause reports 30000 − 10000 = 20000 ms left, and
    // the resume waits only for that remainder instead of a full interval.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    adView.pause(false);
    assertTrue(logged("AdView refresh was paused 20000ms before refreshing."));
    adView.resume();
    assertTrue(logged("AdView refresh was resumed. Will refresh in 20000ms."));

    // The refresh waits in real time; SystemClock is moved past the interval for loadAd's own
    // check.
    ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    // The refreshed ad carries the second creative, display-2.png; the wait allows up to 30 s
    // because the refresh timer runs on real time.
    finishPage(awaitMarkup(adView, "/img/display-2.png", 30000));
    assertTrue(await(() -> events.size() == 2, 10000));
    assertEquals(Arrays.asList("ready", "ready"), events);
    // One request for the first ad and one for the refresh.
    assertEquals(2, server.hits("ad_for").size());

    // The new ad gets its own impression.
    ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
    // The second ad reaches view after the same 1400 ms, and its viewability hit carries its own
    // id, ad=2.
    assertTrue(await(hits("viewability", 2), 10000));
    assertEquals(Arrays.asList("ad=1", "ad=2"), server.hits("viewability"));
  }

  @Test
  public void smartBannerFitsTheScreenWidthWithItsMargins() throws Exception
  {
    AdView adView = new AdView(activity);
    adView.setType(AdType.SMART_BANNER);
    adView.setAdUnitId("banner_unit");
    activity.setContentView(adView);
    // Runs the main-looper tasks queued by setContentView before the request starts.
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    adView.loadAd();

    // awaitMarkup returns the WebView, and its layout params are read as FrameLayout params.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) awaitMarkup(adView, "/img/display-1.png", 10000)
        .getLayoutParams();
    // The web view's width plus its left and right margins must add up to the display width in
    // pixels.
    assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
        params.leftMargin + params.width + params.rightMargin);
  }

  @Test
  public void errorsReachOnAdError() throws Exception
  {
    // An AdView without a type is refused before any request.
    AdView untyped = new AdView(activity);
    untyped.setAdUnitId("banner_unit");
    untyped.setAdListener(recorder());
    untyped.loadAd();
    assertTrue(await(eventIs(AdError.INVALID_REQUEST.toString()), 10000));
    // The untyped view is refused locally, so no ad_for body reaches the server.
    assertTrue(server.requests().isEmpty());

    AdView noFill = new AdView(activity);
    noFill.setType(AdType.DISPLAY_BANNER_SMALL);
    noFill.setAdUnitId("no_fill");
    noFill.setAdListener(recorder());
    noFill.loadAd();
    assertTrue(await(eventIs(AdError.NO_FILL.toString()), 10000));
    // Both views share the events list, so the order of the entries follows the order of the two
    // failures.
    assertEquals(Arrays.asList(AdError.INVALID_REQUEST.toString(), AdError.NO_FILL.toString()), events);
    // The only ad_for hit comes from the no-fill view, and its query names that unit.
    assertEquals(Collections.singletonList("ad_unit_id=no_fill"), server.hits("ad_for"));
  }

  @Test
  public void theResourcesValidatorAnswerAfterThePageLoadNamesThePage() throws Exception
  {
    ResourcesValidator validator = validator();
    validator.reset();
    validator.onPageLoaded("file:///android_asset/adsdk/");
    // handleUrl returns true to show it consumed the resourcesvalidator link; the success entry
    // names the page that onPageLoaded was given.
    assertTrue(validator.handleUrl(new NorneRaWebView(activity), "resourcesvalidator://success"));
    assertEquals(Collections.singletonList("success file:///android_asset/adsdk/"), events);
  }

  @Test
  public void theResourcesValidatorTimeoutOfAPreviousPageDoesNotFire() throws Exception
  {
    ResourcesValidator validator = validator();
    validator.reset();
    validator.onPageLoaded("file:///android_asset/adsdk/");
    // The next page starts within the 2 s the validator waits for the first one.
    validator.reset();
    // The sleep of 2500 ms runs past the 2 s wait; an empty list shows that no callback ran for
    // the page the second reset replaced.
    Thread.sleep(2500);
    assertEquals(Collections.emptyList(), events);
  }

  @Test
  public void impressionNeedsHalfTheAdInViewForOneSecond() throws Exception
  {
    // The banner is 50 px high; its container shows 20 px of it (40 %).
    FrameLayout container = new FrameLayout(activity);
    AdView adView = new AdView(activity);
    adView.setType(AdType.DISPLAY_BANNER_SMALL);
    adView.setAdUnitId("banner_unit");
    adView.setAdListener(recorder());
    container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
    // The content is 20 px high and the banner is 50 px: 20 / 50 = 40 %, which is under half.
    activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    adView.loadAd();
    finishPage(awaitMarkup(adView, "/img/display-1.png", 10000));
    assertTrue(await(eventIs("ready"), 10000));

    ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
    // Three seconds at 40 % bring no viewability hit.
    assertFalse(await(hits("viewability", 1), 500));

    // 30 px of 50 (60 %): counted from now, the impression is due after one second in view.
    container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30));
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    // At exactly 1000 ms the hit has not come yet; 400 ms more (1400 ms in total) brings it.
    assertFalse(await(hits("viewability", 1), 500));
    ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    assertTrue(await(hits("viewability", 1), 10000));
  }

  @Test
  public void bannersAreInsertedIntoAListEveryNItems() throws Exception
  {
    List<String> items = new ArrayList<>();
    for (int i = 0; i < 7; i++)
    {
      items.add("item " + i);
    }
    // The adapter inflates its AdViews through the activity's inflater: keep them to play their
    // pages.
    final List<AdView> adViews = new ArrayList<>();
    // Only AdView tags are built here; returning null for any other name leaves those views to the
    // inflater's default.
    LayoutInflater.from(activity).setFactory2(new LayoutInflater.Factory2()
    {
      @Override
      public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
      {
        // The parent is ignored, so both inflation paths go through the same capture.
        return onCreateView(name, context, attrs);
      }

      @Override
      public View onCreateView(String name, Context context, AttributeSet attrs)
      {
        if (!AdView.class.getName().equals(name))
        {
          return null;
        }
        AdView adView = new AdView(context, attrs);
        adViews.add(adView);
        return adView;
      }
    });
    ArrayAdapter<String> itemAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
    // Wraps the seven-item adapter and puts a banner row after every 3 items.
    AdvertisementAdapter adapter = new AdvertisementAdapter(activity, itemAdapter, R.layout.example_banner_row, 3);
    ListView list = new ListView(activity);
    list.setAdapter(adapter);
    activity.setContentView(list);
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    // Before any banner is ready, its slot is not counted, so the count equals the 7 wrapped
    // items.
    assertEquals(7, adapter.getCount());

    // The slot after every three items loads its banner; once ready, the slot is an ad row.
    finishPage(awaitMarkup(awaitAdView(adViews, 1), "/img/display-1.png", 10000));
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    assertEquals(8, adapter.getCount());
    finishPage(awaitMarkup(awaitAdView(adViews, 2), "/img/display-2.png", 10000));
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

    List<Object> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++)
    {
      rows.add(adapter.getItem(i));
    }
    // With 7 items and a slot after every three, there are two ad rows at positions 3 and 7, and
    // their items are null: 7 + 2 = 9 rows.
    assertEquals(Arrays.<Object>asList("item 0", "item 1", "item 2", null, "item 3", "item 4", "item 5", null,
        "item 6"), rows);
    // The ad rows return the very AdView instances that were inflated, compared by identity.
    assertTrue(adapter.getView(3, null, list) == adViews.get(0));
    assertTrue(adapter.getView(7, null, list) == adViews.get(1));
    // One ad_for request per slot.
    assertEquals(2, server.hits("ad_for").size());

    // A list given the adapter once its ads are loaded lays its ad rows out and recycles them.
    list.setAdapter(null);
    ListView loaded = new ListView(activity);
    loaded.setAdapter(adapter);
    activity.setContentView(loaded);
    // Two rounds of notify, measure and layout at 480 × 2000 px; afterwards child 3 must still be
    // the first AdView instance.
    for (int i = 0; i < 2; i++)
    {
      adapter.notifyDataSetChanged();
      loaded.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
      loaded.layout(0, 0, 480, 2000);
    }
    assertTrue(loaded.getChildAt(3) == adViews.get(0));

    // The wrapped list shrinks to two items: the slots past them go with their ads, before the
    // observers read the new count.
    final List<Integer> observedCounts = new ArrayList<>();
    adapter.registerDataSetObserver(new DataSetObserver()
    {
      @Override
      public void onChanged()
      {
        observedCounts.add(adapter.getCount());
      }
    });
    // Stops clear and addAll from notifying on their own, so only the notifyDataSetChanged call
    // below reaches the observer.
    itemAdapter.setNotifyOnChange(false);
    itemAdapter.clear();
    itemAdapter.addAll("item 0", "item 1");
    adapter.notifyDataSetChanged();
    // The observer runs once and already reads 2: with two items no slot is reached, and no ad row
    // is left.
    assertEquals(Collections.singletonList(2), observedCounts);
    assertEquals(2, adapter.getCount());
  }

  @Test
  public void aClickListenerClearedWithNullIsNotCalled()
  {
    AdView adView = new AdView(activity);
    adView.setOnClickListener(null);
    // performClick still reports the click as handled after the listener was cleared with null.
    assertTrue(adView.performClick());
  }

  /**
   * The banner of the example layout, its page rendered and its ad ready.
   */
  private AdView showBannerFromXml()
  {
    activity.setContentView(R.layout.example_activity);
    AdView adView = activity.findViewById(R.id.example_banner);
    adView.setAdListener(recorder());
    // No loadAd call is made here; the banner inflated from the layout starts its own request once
    // the looper runs.
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    finishPage(awaitMarkup(adView, "/img/display-1.png", 10000));
    assertTrue(await(eventIs("ready"), 10000));
    return adView;
  }

  private AdView awaitAdView(final List<AdView> adViews, final int count)
  {
    // count is 1-based: count 1 returns the first AdView that was inflated.
    assertTrue(await(() -> adViews.size() >= count, 10000));
    return adViews.get(count - 1);
  }

  /**
   * A validator for a page that includes resourcesValidator.js, recording its answers in events.
   */
  private ResourcesValidator validator()
  {
    // Success is recorded as "success <page>" and an error as "error <description> <page>"; the
    // last argument is the page markup, which includes the validator script.
    return new ResourcesValidator(new ResourcesValidator.ValidationCallback()
    {
      @Override
      public void onSuccess(String pageUrl)
      {
        events.add("success " + pageUrl);
      }

      @Override
      public void onError(AdError errorCode, String description, String pageUrl)
      {
        events.add("error " + description + " " + pageUrl);
      }
    }, "<script src=\"resourcesValidator.js\"></script>");
  }

  /**
   * Records "ready" on success and the error's toString on failure.
   */
  private AdViewListener recorder()
  {
    return new AdViewListener()
    {
      @Override
      public void onAdViewReady(AdView view)
      {
        events.add("ready");
      }

      @Override
      public void onAdError(AdView view, AdError error)
      {
        events.add(error.toString());
      }
    };
  }

  private static WebView awaitMarkup(final View adView, final String markup, long millis)
  {
    assertTrue(await(() -> {
      WebView webView = find(adView, WebView.class);
      // The WebView may not have been added yet, so a null view counts as not loaded; otherwise
      // the condition reads the last loadDataWithBaseURL that Robolectric recorded.
      ShadowWebView.LoadDataWithBaseURL data = webView != null ? shadowOf(webView).getLastLoadDataWithBaseURL() : null;
      return data != null && data.data.contains(markup);
    }, millis));
    // Looks up the WebView again once the markup is present, so finishPage acts on the view that
    // holds it.
    return find(adView, WebView.class);
  }

  private BooleanSupplier eventIs(final String event)
  {
    // The condition is evaluated again on each check, so it sees entries added after it was built.
    return () -> events.contains(event);
  }

  private BooleanSupplier hits(final String kind, final int count)
  {
    return () -> server.hits(kind).size() >= count;
  }
}
