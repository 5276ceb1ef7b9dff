/*
 * Checks under Robolectric that power, battery and boot broadcasts reach the SDK and that an
 * install referrer is stored. The first test resolves each action through the package manager to
 * confirm exactly one receiver class handles it. It then sends broadcasts and watches the location
 * SDK's shared preferences for the paused flag and the stored latitude. setUp resets the SDK
 * options and grants fine location before each test. Each test starts the SDK with initSdk before
 * sending anything. deliverLocation and waitFor poll through TestSupport.await, which idles the
 * main looper so that posted work runs.
 */
package com.nornera.android.ads;

import static com.nornera.android.ads.TestSupport.await;
import static com.nornera.android.ads.TestSupport.initSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J14: power, battery and boot broadcasts reach the location SDK's LocationReceiver through the
 * NorneRaReceiver the manifest declares, and through the deprecated one an app may still declare;
 * the install referrer is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastsTest
{
  /**
   * Name of the location SDK's preferences file; keys inside it are this name plus a '#' suffix,
   * as in LOCATION_PREFS + "#PAUSED".
   */
  private static final String LOCATION_PREFS = "com.nornera.android.location.InLocoPrivate";

  private Application app;

  private SharedPreferences locationPrefs;

  @Before
  public void setUp()
  {
    app = RuntimeEnvironment.getApplication();
    NorneRaOptions.reset(app);
    locationPrefs = app.getSharedPreferences(LOCATION_PREFS, Context.MODE_PRIVATE);
    // Granted before every test so that the location request made later runs with fine-location
    // permission.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
  }

  @Test
  public void powerBroadcastsPauseAndResumeLocation()
  {
    String[] actions = { Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY,
        Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED,
        Intent.ACTION_BOOT_COMPLETED };
    for (String action : actions)
    {
      List<String> receivers = new ArrayList<>();
      // Resolves the action as manifest routing would; flags 0 applies no extra filtering.
      for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(new Intent(action), 0))
      {
        receivers.add(info.activityInfo.name);
      }
      // Each action must resolve to exactly one receiver, the manifest's receiver class; finding
      // none or two fails, with the action as the message.
      assertEquals(action, Collections.singletonList(NorneRaReceiver.class.getName()), receivers);
    }

    initSdk();
    NorneRa.setLocationTrackingEnabled(app, true);

    // A low-battery broadcast must set the paused flag to true; waitFor returns false after 20 s,
    // which fails the assert.
    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
    assertTrue(waitFor(LOCATION_PREFS + "#PAUSED", true));

    // Power connected must clear the flag, and a later fix must then be stored, so the latitude
    // string "-23.5" shows tracking resumed.
    app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    assertTrue(waitFor(LOCATION_PREFS + "#PAUSED", false));
    assertEquals("-23.5", deliverLocation(-23.5, -46.6));
  }

  @Test
  public void deprecatedReceiverForwardsBoot()
  {
    initSdk();
    NorneRa.setLocationTrackingEnabled(app, true);

    // Calls onReceive directly on the deprecated receiver in com.nornera.android, so no manifest
    // resolution is involved; the boot intent must still lead to a location request that is
    // answered with latitude 52.1.
    new com.nornera.android.NorneRaReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

    assertEquals("52.1", deliverLocation(52.1, 4.3));
  }

  @Test
  public void installReferrerIsKept()
  {
    initSdk();
    // Made explicit to this package so only the app's own receivers get the referrer broadcast.
    Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
        .setPackage(app.getPackageName())
        .putExtra("referrer", "utm_source=example");
    app.sendBroadcast(intent);

    SharedPreferences prefs =
        app.getSharedPreferences(InstallReceiverHandler.class.getName(), Context.MODE_PRIVATE);
    // The handler's class name serves both as the preferences file name and as the key prefix.
    String key = InstallReceiverHandler.class.getName() + "#REFERRER";
    // await returns false on timeout without failing, so the assertEquals below is the real check.
    await(() -> prefs.contains(key));
    assertEquals("utm_source=example", prefs.getString(key, null));
  }

  /**
   * Plays the device's part: waits, up to 20 s, for the location request the SDK makes, answers
   * it with a fix and returns the latitude the location SDK kept (null if nothing asked).
   */
  private String deliverLocation(double latitude, double longitude)
  {
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    ShadowLocationManager locations = shadowOf(manager);
    // await only reports a timeout through its return value, so the emptiness check below turns a
    // timeout into a null result.
    await(() -> !locations.getLocationUpdateListeners().isEmpty());
    if (locations.getLocationUpdateListeners().isEmpty())
    {
      return null;
    }
    // A fix is simulated on every provider so that whichever one the SDK listens on receives it.
    for (String provider : manager.getAllProviders())
    {
      Location location = new Location(provider);
      location.setLatitude(latitude);
      location.setLongitude(longitude);
      location.setTime(System.currentTimeMillis());
      locations.simulateLocation(location);
    }
    // Runs the callbacks queued by simulateLocation before the stored latitude is read.
    ShadowLooper.idleMainLooper();
    return locationPrefs.getString(LOCATION_PREFS + "#LATITUDE", null);
  }

  /**
   * Idles the main looper until the location SDK's paused flag has the value, up to 20 s.
   */
  private boolean waitFor(String key, boolean value)
  {
    // The default !value makes a missing key count as not matching, so an absent flag never passes
    // for false.
    await(() -> locationPrefs.contains(key) && locationPrefs.getBoolean(key, !value) == value);
    // Reread after await, whose own result is ignored, so a timeout yields false.
    return locationPrefs.getBoolean(key, !value) == value;
  }
}
