/*
 * Runs notification ads through NorneRa.Notification against AdServerRule's server. A request is
 * stored, then fetched through ad_for once the feature is enabled, and its readiness is announced
 * by a broadcast whose id the receiver from setUp collects in readyIds. That id is then used to
 * look the ad up, show it as a system notification, click it and discard it. Notification state is
 * read through Robolectric's ShadowNotificationManager, and the server's hits and request bodies
 * show what was sent. Other tests cover no fill, unknown ids, a missing location SDK and the JSON
 * round trip of NotificationAd.
 */
package com.nornera.android.ads;

import static com.nornera.android.ads.TestSupport.await;
import static com.nornera.android.ads.TestSupport.installBrowser;
import static com.nornera.android.ads.TestSupport.logged;
import static com.nornera.android.ads.TestSupport.setLocationSdkAvailable;
import static com.nornera.android.ads.TestSupport.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nornera.android.ads.models.NotificationAd;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.LogConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J11: notification ads fetched through ad_for, announced, shown as a system notification whose
 * tap performs the ad's click, then discarded.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdsTest
{
  /**
   * Used both for the created channel and for the request, so the shown notification can be
   * checked against it.
   */
  private static final String CHANNEL = "ads_channel";

  @Rule
  public final AdServerRule server = new AdServerRule();

  private final Application app = RuntimeEnvironment.getApplication();
  private Activity activity;
  /**
   * Synchronized because the receiver adds ids while await polls the list.
   */
  private final List<String> readyIds = Collections.synchronizedList(new ArrayList<String>());

  @Before
  public void setUp()
  {
    // The modules start once per JVM and keep the first test's Application; each test has its own.
    AppContext.set(app);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // RECEIVER_NOT_EXPORTED limits the receiver to this app's own ready broadcasts.
    app.registerReceiver(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        readyIds.add(intent.getStringExtra(AdActions.NOTIFICATION_EXTRA_ID));
      }
    }, new IntentFilter(AdActions.ACTION_NOTIFICATION_READY), Context.RECEIVER_NOT_EXPORTED);
  }

  @After
  public void tearDown() throws Exception
  {
    setLocationSdkAvailable(null);
  }

  @Test
  public void notificationAdIsFetchedShownClickedAndDiscarded() throws Exception
  {
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The request names this channel, so it is created before anything is shown.
    manager.createNotificationChannel(
        new NotificationChannel(CHANNEL, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
    NotificationAdRequest request = request("notify_unit");
    // This resource id is checked against the shown notification's small icon.
    request.setNotificationIconResourceId(android.R.drawable.star_on);

    // Enabling takes the activity, while the other calls take the application.
    NorneRa.Notification.setEnabled(activity, true);
    NorneRa.Notification.setAdRequest(app, request);
    assertTrue(NorneRa.Notification.isEnabled(app));

    // ad_for → parsed ad → icon and image downloaded → ready broadcast with the id.
    assertTrue(await(() -> readyIds.size() >= 1));
    String id = readyIds.get(0);
    // Exactly one ad_for hit, carrying the request's ad unit id.
    assertEquals(Collections.singletonList("ad_unit_id=notify_unit"), server.hits("ad_for"));
    // The request body marks the ad unit as a notification.
    assertEquals("notification", new JSONObject(server.requests().get(0)).getString("ad_unit_type"));
    // Two image hits: the icon and the image, each downloaded once.
    assertEquals(2, server.hits("image").size());

    // Looked up by the id the ready broadcast carried; the title, icon and image come from the
    // downloaded ad.
    NotificationAdResponse response = NorneRa.Notification.getById(app, id);
    assertEquals("Stand-in notification ad 1", response.getTitle());
    assertNotNull(response.getIcon());
    assertNotNull(response.getImage());

    // Shown: a system notification on the request's channel, with its icon; the impression is hit.
    NorneRa.Notification.showById(app, id);
    ShadowNotificationManager shadowManager = shadowOf(manager);
    // Exactly one notification is posted.
    assertEquals(1, shadowManager.size());
    Notification notification = shadowManager.getAllNotifications().get(0);
    assertEquals(CHANNEL, notification.getChannelId());
    // The small icon is the resource set on the request.
    assertEquals(android.R.drawable.star_on, notification.getSmallIcon().getResId());
    // Showing the notification also hits the impression URL.
    assertTrue(await(() -> !server.hits("impression").isEmpty()));

    // The tap: the click broadcast reaches AdReceiver, which opens the ad's click in AdActivity.
    installBrowser();
    // Sending the content intent plays the user's tap on the notification.
    notification.contentIntent.send();
    startedActivity(AdActivity.class);
    assertTrue(await(() -> !server.hits("click").isEmpty()));

    // Discarding a known id returns true, drops the ad and cancels its notification.
    assertTrue(NorneRa.Notification.discardById(app, id));
    assertNull(NorneRa.Notification.getById(app, id));
    assertEquals(0, shadowManager.size());
  }

  @Test
  public void requestStoredWhileDisabledIsFetchedOnlyOnceEnabled() throws Exception
  {
    // Stored while the feature is disabled: nothing is enabled, and no fetch follows here.
    NorneRa.Notification.setAdRequest(app, request("stored_unit"));
    assertFalse(NorneRa.Notification.isEnabled(app));

    // Enabling reads the stored request back and fetches with its ad unit id.
    NorneRa.Notification.setEnabled(activity, true);
    assertTrue(await(() -> readyIds.size() >= 1));
    // The fetch uses the stored unit id, showing that the request was read back on enabling.
    assertEquals(Collections.singletonList("ad_unit_id=stored_unit"), server.hits("ad_for"));
    assertNotNull(NorneRa.Notification.getById(app, readyIds.get(0)));
  }

  @Test
  public void noFillAndUnknownIdsGiveNothing() throws Exception
  {
    // Enabled first this time, then a request the server answers with no fill.
    NorneRa.Notification.setEnabled(activity, true);
    NorneRa.Notification.setAdRequest(app, request("no_fill"));
    assertTrue(await(() -> logged("Notification ad request has failed: " + AdError.NO_FILL)));
    // Idles once more so that a late ready broadcast would have arrived before readyIds is
    // checked.
    ShadowLooper.idleMainLooper();
    assertTrue(readyIds.isEmpty());

    // An id that was never announced gives null; showing it posts nothing, and discarding it
    // returns false.
    assertNull(NorneRa.Notification.getById(app, "stand-in-request-1"));
    NorneRa.Notification.showById(app, "stand-in-request-1");
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(0, shadowOf(manager).size());
    assertFalse(NorneRa.Notification.discardById(app, "stand-in-request-1"));
  }

  @Test
  public void withoutLocationSdkTheCallsOnlyWarn() throws Exception
  {
    // Forces the location SDK to be absent; tearDown undoes this.
    setLocationSdkAvailable(false);
    // Clears earlier log output so that only warnings from the five calls below are counted.
    ShadowLog.clear();

    NorneRa.Notification.setEnabled(activity, true);
    NorneRa.Notification.setAdRequest(app, request("notify_unit"));
    // Reads false even though setEnabled was just called with true.
    assertFalse(NorneRa.Notification.isEnabled(app));
    assertNull(NorneRa.Notification.getById(app, "stand-in-request-1"));
    assertFalse(NorneRa.Notification.discardById(app, "stand-in-request-1"));

    int warnings = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogConfig.TAG))
    {
      if (item.msg.startsWith("In order to use Notification Ads"))
      {
        warnings++;
      }
    }
    // Five warnings, one for each of the five NorneRa.Notification calls above.
    assertEquals(5, warnings);
    // Not one call reached the server.
    assertTrue(server.requests().isEmpty());
  }

  @Test
  public void aNotificationAdWrittenAsJsonParsesBackWithItsImageAndMarkup() throws Exception
  {
    // Built from a JSON object holding a title, icon URL, image URL and markup.
    NotificationAd ad = new NotificationAd(new JSONObject().put("title", "Sale")
        .put("icon_url", "http://ads.example/icon.png").put("image_url", "http://ads.example/image.png")
        .put("markup", "<p>Sale</p>"));

    // The ad is written out with parseToJSON and read back; the URLs and markup survive, and
    // getHtml returns the markup.
    NotificationAd again = new NotificationAd(ad.parseToJSON());
    assertEquals("http://ads.example/icon.png", again.getIconUrl());
    assertEquals("http://ads.example/image.png", again.getImageUrl());
    assertEquals("<p>Sale</p>", again.getHtml());
  }

  private static NotificationAdRequest request(String adUnitId)
  {
    // Each request names its ad unit and CHANNEL, so the shown notification lands on the channel
    // the test created.
    NotificationAdRequest request = new NotificationAdRequest();
    request.setAdUnitId(adUnitId);
    request.setChannelId(CHANNEL);
    return request;
  }
}
