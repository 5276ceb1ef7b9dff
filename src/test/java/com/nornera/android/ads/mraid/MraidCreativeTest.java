package com.nornera.android.ads.mraid;

import static com.nornera.android.ads.TestSupport.await;
import static com.nornera.android.ads.TestSupport.find;
import static com.nornera.android.ads.TestSupport.finishPage;
import static com.nornera.android.ads.TestSupport.installBrowser;
import static com.nornera.android.ads.TestSupport.startedActivity;
import static com.nornera.android.ads.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdServerRule;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.views.CloseableLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * MRAID creatives (J10): a banner whose markup loads mraid.js is shown by MraidAdController, and
 * each mraid:// command the creative sends (played here through the web view's client, after a
 * tap) is carried out. The bridge calls back to the creative are the scripts the SDK evaluates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MraidCreativeTest.ScriptRecordingWebView.class)
public class MraidCreativeTest
{
  /**
   * Records every script the SDK evaluates in a web view.
   */
  @Implements(WebView.class)
  public static class ScriptRecordingWebView extends ShadowWebView
  {
    /**
     * Static because Robolectric makes one shadow per web view; setUp clears it so each test sees
     * only its own scripts.
     */
    static final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback)
    {
      scripts.add(script);
      // Delegates to ShadowWebView, so recording is the only change in behaviour.
      super.evaluateJavascript(script, callback);
    }
  }

  @Rule
  public final AdServerRule server = new AdServerRule();

  private final Application app = RuntimeEnvironment.getApplication();
  private AdView adView;
  private MraidWebView web;

  @Before
  public void setUp()
  {
    // Set before loadCreative so the host activity's window counts as visible.
    System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    // Installs an app for http and https links before any command opens one.
    installBrowser();
    ScriptRecordingWebView.scripts.clear();
    loadCreative();
  }

  @Test
  public void openStartsTheClickPathAndCloseHidesTheAd() throws Exception
  {
    // The ready event must already have been fired into the creative by the page finishing in
    // loadCreative.
    assertTrue(ScriptRecordingWebView.scripts.contains("window.mraidbridge.fireReadyEvent();"));

    // open first starts AdActivity, which startedActivity consumes; the next intent carries the
    // landing URL, and one click hit must reach the server.
    command("mraid://open?url=" + server.baseUrl() + "/landing?ad=1");
    startedActivity(AdActivity.class);
    assertEquals(server.baseUrl() + "/landing?ad=1", shadowOf(app).getNextStartedActivity().getDataString());
    assertEquals(Collections.singletonList("ad=1"), server.awaitHits("click", 1));

    command("mraid://close");
    // close on the banner in its default state hides the whole AdView and tells the creative its
    // state is hidden.
    assertEquals(View.GONE, adView.getVisibility());
    assertTrue(ScriptRecordingWebView.scripts.contains("window.mraidbridge.setState('hidden');"));
  }

  @Test
  public void resizeAndExpandChangeTheContainerAndCloseCollapsesThem() throws Exception
  {
    float density = app.getResources().getDisplayMetrics().density;
    // Resize wraps web in a CloseableLayout inside the AdView, converting 250 dp to pixels; at
    // density 1.5 the height is 375.
    command("mraid://resize?width=300&height=250&offsetX=0&offsetY=10&customClosePosition=top-left");
    CloseableLayout resized = (CloseableLayout) web.getParent();
    assertSame(adView, resized.getParent());
    assertEquals((int) (250 * density), resized.getLayoutParams().height);
    assertTrue(resized.isCloseEnabled());
    assertTrue(ScriptRecordingWebView.scripts.contains("window.mraidbridge.setState('resized');"));

    command("mraid://expand");
    // expand moves the same web view, still in its CloseableLayout, into the expanded activity's
    // content view.
    Activity expanded = startedActivity(AdActivity.class).get();
    CloseableLayout full = (CloseableLayout) web.getParent();
    assertSame(expanded.findViewById(android.R.id.content), full.getParent());
    assertTrue(ScriptRecordingWebView.scripts.contains("window.mraidbridge.setState('expanded');"));
    command("mraid://useCustomClose?shouldUseCustomClose=true");
    // A custom close must disable the layout's own close control.
    assertTrue(!full.isCloseEnabled());
    command("mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape");
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, expanded.getRequestedOrientation());

    // Back press collapses the ad: web returns to adView at the banner's 50 dp, the activity
    // finishes, and the last script sets state default.
    expanded.onBackPressed();
    assertSame(adView, web.getParent());
    assertEquals((int) (50 * density), web.getLayoutParams().height);
    assertTrue(expanded.isFinishing());
    assertEquals("window.mraidbridge.setState('default');",
        ScriptRecordingWebView.scripts.get(ScriptRecordingWebView.scripts.size() - 1));
  }

  @Test
  public void anAdArrivingWhileResizedIsShownWhenTheCreativeCloses() throws Exception
  {
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    adView.loadAd(new AdRequest().setAdUnitId("banner_unit"));
    command("mraid://resize?width=300&height=250&offsetX=0&offsetY=10&customClosePosition=top-left");
    // Two ad_for hits are expected: the creative's load in setUp and this second load.
    assertEquals(2, server.awaitHits("ad_for", 2).size());
    // The response is handled while the creative is still resized.
    await(() -> false, 1000);

    command("mraid://close");
    // After close, the ad that arrived during the resize must be loaded into a web view in adView,
    // recognised by its second display image path.
    assertTrue(await(() -> {
      WebView shown = find(adView, WebView.class);
      ShadowWebView.LoadDataWithBaseURL data = shown != null ? shadowOf(shown).getLastLoadDataWithBaseURL() : null;
      return data != null && data.data.contains("/img/display-2.png");
    }));
  }

  @Test
  public void twoPartExpandShowsItsUrlInASecondWebView() throws Exception
  {
    // Two-part expand: the URL loads in a second MraidWebView inside the expanded layout, while
    // web stays in adView.
    command("mraid://expand?url=" + server.baseUrl() + "/landing?ad=1");
    Activity expanded = startedActivity(AdActivity.class).get();
    assertEquals(Collections.singletonList("ad=1"), server.awaitHits("landing", 1));
    CloseableLayout full = (CloseableLayout) ((ViewGroup) expanded.findViewById(android.R.id.content)).getChildAt(0);
    MraidWebView page = null;
    // Keeps the last MraidWebView child of the full-screen layout, or null if there is none.
    for (int i = 0; i < full.getChildCount(); i++)
    {
      page = full.getChildAt(i) instanceof MraidWebView ? (MraidWebView) full.getChildAt(i) : page;
    }
    assertNotNull(page);
    assertSame(adView, web.getParent());

    // Cleared so the setState check sees only scripts from the second page finishing.
    ScriptRecordingWebView.scripts.clear();
    shadowOf((WebView) page).getWebViewClient().onPageFinished(page, server.baseUrl() + "/landing?ad=1");
    assertTrue(ScriptRecordingWebView.scripts.contains("window.mraidbridge.setState('expanded');"));
    // A close sent by the second page must end the expanded activity.
    shadowOf((WebView) page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://close");
    assertTrue(expanded.isFinishing());
  }

  @Test
  public void calendarEventAndVideoOpenThroughTheClickPath() throws Exception
  {
    // Days 1,3 in daysInWeek must become MO,WE, and each of the two exception dates a UTC
    // timestamp, checked by shape only.
    command("mraid://createCalendarEvent?description=Launch%20party&summary=Launch&start=2030-05-01"
        + "&frequency=weekly&daysInWeek=1,3&exceptionDates=2030-05-08,2030-05-15");
    startedActivity(AdActivity.class);
    Intent insert = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSERT, insert.getAction());
    assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
    assertEquals("Launch", insert.getStringExtra(CalendarContract.Events.TITLE));
    assertEquals("Launch party", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
    // The expected begin time is the date parsed in the default time zone, at midnight.
    assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2030-05-01").getTime(),
        insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    assertEquals("FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE;", insert.getStringExtra(CalendarContract.Events.RRULE));
    String exdate = insert.getStringExtra(CalendarContract.Events.EXDATE);
    assertTrue(exdate, exdate.matches("\\d{8}T\\d{6}Z,\\d{8}T\\d{6}Z"));

    // playVideo also goes through AdActivity, followed by an intent whose data is the video URI.
    command("mraid://playVideo?uri=" + server.baseUrl() + "/video/1.mp4");
    startedActivity(AdActivity.class);
    assertEquals(server.baseUrl() + "/video/1.mp4", shadowOf(app).getNextStartedActivity().getDataString());
  }

  @Test
  public void calendarEventRulesListTheDaysAndMonthsOfTheRecurrence() throws Exception
  {
    // Monthly days go into BYMONTHDAY; yearly rules list BYYEARDAY and then BYMONTH, each with
    // INTERVAL=1.
    assertEquals("FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=1,15;", calendarRule("frequency=monthly&daysInMonth=1,15"));
    assertEquals("FREQ=YEARLY;INTERVAL=1;BYYEARDAY=1,32;BYMONTH=1,2;",
        calendarRule("frequency=yearly&daysInYear=1,32&monthsInYear=1,2"));
  }

  @Test
  public void malformedCommandsAreRejectedWithTheirError() throws Exception
  {
    // An open that no tap asked for
    shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading(web,
        "mraid://open?url=" + server.baseUrl() + "/landing");
    // No touch preceded this open, since the client was called directly instead of through tap, so
    // the command is refused and nothing starts.
    assertError("Cannot execute this command (open) unless the user clicks", "open");
    assertNull(shadowOf(app).getNextStartedActivity());

    // A resize without height and offsets lacks required parameters.
    command("mraid://resize?width=300&customClosePosition=top-right");
    assertError("Missing required parameters for (resize)", "resize");
    // An unknown command is reported with an empty command name.
    command("mraid://wobble");
    assertError("Unspecified MRAID Javascript command", "");
    // A calendar event without start fails when it is opened; the message is asserted exactly as
    // the SDK produces it.
    command("mraid://createCalendarEvent?description=No%20start");
    assertError("The ad could not open ubee://createCalendarEvent?description=No+start", "createCalendarEvent");
  }

  /**
   * Loads a banner with MRAID markup into a visible activity, plays the page-finished callback and
   * lets the ad be viewable for its impression.
   */
  private void loadCreative()
  {
    // A resumed plain activity hosts the AdView so the ad has a window.
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    adView = new AdView(host);
    adView.setType(AdType.DISPLAY_BANNER_SMALL);
    host.setContentView(adView);
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    adView.loadAd(new AdRequest().setAdUnitId("banner_unit")
        .setTestHtml("<script src=\"mraid.js\"></script><div>MRAID creative</div>"));
    // The MraidWebView is expected as the first of at least two children of adView.
    assertTrue(await(() -> adView.getChildCount() > 1 && adView.getChildAt(0) instanceof MraidWebView));
    web = (MraidWebView) adView.getChildAt(0);
    finishPage(web);
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    // The two seconds of looper time above must let exactly one viewability hit reach the server.
    assertEquals(Collections.singletonList("ad=1"), server.awaitHits("viewability", 1));
  }

  /**
   * The RRULE of the calendar event the creative asks for with the given recurrence parameters.
   */
  private String calendarRule(String recurrence)
  {
    // No summary is given; startedActivity consumes AdActivity, and the intent after it is the
    // calendar insert.
    command("mraid://createCalendarEvent?description=Launch%20party&start=2030-05-01&" + recurrence);
    startedActivity(AdActivity.class);
    return shadowOf(app).getNextStartedActivity().getStringExtra(CalendarContract.Events.RRULE);
  }

  /**
   * The creative's command, sent as the result of a tap on the ad.
   */
  private void command(String url)
  {
    tap(web, url);
  }

  /**
   * The error event sent to the creative, followed by the call that lets it send its next command.
   */
  private static void assertError(String message, String command)
  {
    List<String> scripts = ScriptRecordingWebView.scripts;
    // The error event must be the second-to-last script and nativeCallComplete the last, with
    // message and command quoted as given.
    assertEquals("window.mraidbridge.fireErrorEvent('" + message + "','" + command + "');",
        scripts.get(scripts.size() - 2));
    assertEquals("window.sdkBridge.nativeCallComplete();", scripts.get(scripts.size() - 1));
  }
}
