/*
 * Checks that NorneRa's location-tracking and permission calls reach the location SDK and Android,
 * and that they only log a warning when the location SDK is absent. Before each test, setUp resets
 * the stored options and calls NorneRa.init with an ads key and required privacy consent, so
 * consent starts out required and not yet given. Permission requests are observed through
 * Robolectric's ShadowActivity, and results are delivered back through the shadow and the main
 * looper. Results reported to a PermissionsListener are collected in a map. tearDown undoes any
 * location SDK availability that a test forced.
 */
package com.nornera.android.ads;

import static com.nornera.android.ads.TestSupport.setLocationSdkAvailable;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.nornera.android.core.LogConfig;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.location.InLocoOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * J12: NorneRa's location calls pass through to the location SDK, or only warn when it is absent.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPassThroughTest
{
  /**
   * Exact log text that the last test counts with equals, so any change in the SDK's wording has
   * to be copied here.
   */
  private static final String WARNING =
      "In order to use Location, you have to add the In Loco Location SDK as a dependency as well.";

  private Application app;

  @Before
  public void setUp()
  {
    app = RuntimeEnvironment.getApplication();
    // Resets before the new options are built, so each test starts from the same consent state
    // whatever an earlier test left behind.
    NorneRaOptions.reset(app);
    NorneRaOptions options = NorneRaOptions.newInstance(app);
    options.setAdsKey("example-ads-key");
    // Because consent is required here, enabling tracking in
    // trackingNeedsConsentGivenThroughNorneRa reads back false until consent is given.
    options.setRequiresUserPrivacyConsent(true);
    NorneRa.init(app, options);
  }

  @After
  public void tearDown() throws Exception
  {
    // Runs after every test; passing null undoes the false that withoutLocationSdkTheCallsOnlyWarn
    // forces.
    setLocationSdkAvailable(null);
  }

  @Test
  public void trackingNeedsConsentGivenThroughNorneRa()
  {
    NorneRa.setLocationTrackingEnabled(app, true);
    // The enable request is held back: without consent, tracking reads as off.
    assertFalse(NorneRa.isLocationTrackingEnabled(app));

    // Written at once for both SDKs; the forward to the location SDK follows on a background task.
    NorneRa.givePrivacyConsent(app, true);
    // The earlier enable request now takes effect, and no looper is idled before this read.
    assertTrue(NorneRa.isLocationTrackingEnabled(app));
    assertTrue(NorneRa.hasGivenPrivacyConsent(app));

    // After consent, disabling is read back at once.
    NorneRa.setLocationTrackingEnabled(app, false);
    assertFalse(NorneRa.isLocationTrackingEnabled(app));
  }

  @Test
  public void locationPermissionsAreAskedOnceUnlessAskIfDenied()
  {
    // setup() takes the activity through create, start and resume, so it can issue permission
    // requests.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ShadowActivity shadow = shadowOf(activity);

    // Fine location has never been asked for, so even with askIfDenied false the request goes out.
    NorneRa.requestLocationPermission(activity, false);
    ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
    assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
        first.requestedPermissions);

    // Asked before and still refused: asked again only with askIfDenied.
    NorneRa.requestLocationPermission(activity, false);
    // assertSame compares the recorded request object, so this proves that no new request was
    // recorded.
    assertSame(first, shadow.getLastRequestedPermission());
    NorneRa.requestLocationPermission(activity, true);
    // With askIfDenied true, the refused permission is asked for again and a new request object is
    // recorded.
    assertNotSame(first, shadow.getLastRequestedPermission());

    // Coarse location is tracked apart from fine: it was never asked for, so it is requested even
    // with false.
    NorneRa.requestCoarseLocationPermission(activity, false);
    ShadowActivity.PermissionsRequest coarse = shadow.getLastRequestedPermission();
    assertArrayEquals(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
        coarse.requestedPermissions);

    // Granted: nothing to ask.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    // A granted permission is not asked for, even with askIfDenied true.
    NorneRa.requestCoarseLocationPermission(activity, true);
    assertSame(coarse, shadow.getLastRequestedPermission());
  }

  @Test
  public void requestPermissionsAsksForWhatIsNotGrantedAndReports()
  {
    // CAMERA is granted beforehand, so it must be reported as granted without appearing in the
    // dialog.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Map<String, Boolean> reported = new HashMap<>();
    PermissionsListener listener = new PermissionsListener()
    {
      @Override
      public void onPermissionRequestCompleted(Map<String, Boolean> granted)
      {
        // putAll merges each callback's map, so entries pile up across requests until the map is
        // cleared.
        reported.putAll(granted);
      }
    };

    String[] wanted = { Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.RECORD_AUDIO };
    // The request is carried out on the main looper, so the looper is idled before the dialog is
    // looked for.
    NorneRa.requestPermissions(activity, wanted, false, listener);
    ShadowLooper.idleMainLooper();

    // Android's part: the permission dialog started for the fragment; the user grants one of two.
    ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
    assertNotNull(dialog);
    // Only the two permissions not yet granted go into the dialog, in the order they were asked
    // for; CAMERA is filtered out.
    assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO },
        dialog.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    // Nothing is reported while the dialog is still open.
    assertTrue(reported.isEmpty());
    // Names and results are parallel arrays: fine location granted, audio denied.
    Intent answer = new Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
            new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO })
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
            new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
    shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, answer);
    ShadowLooper.idleMainLooper();

    // Three entries: the CAMERA grant that was already held, merged with the two answers from the
    // dialog.
    assertEquals(3, reported.size());
    assertTrue(reported.get(Manifest.permission.CAMERA));
    assertTrue(reported.get(Manifest.permission.ACCESS_FINE_LOCATION));
    assertFalse(reported.get(Manifest.permission.RECORD_AUDIO));

    // Asked before and refused: reported at once as denied, without a dialog.
    reported.clear();
    // RECORD_AUDIO was refused in the dialog above, and the flag is false again.
    NorneRa.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO }, false,
        listener);
    ShadowLooper.idleMainLooper();
    // No second dialog is started.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    // Compared with Boolean.FALSE by equals, so a missing entry (null) fails too.
    assertEquals(Boolean.FALSE, reported.get(Manifest.permission.RECORD_AUDIO));
  }

  @Test
  public void withoutLocationSdkTheCallsOnlyWarn() throws Exception
  {
    // Tracking and consent are written straight into the location SDK's own options, so a false
    // read later can only come from the SDK being absent.
    InLocoOptions.getInstance(app).setLocationTrackingEnabled(true);
    InLocoOptions.getInstance(app).givePrivacyConsent(true);
    setLocationSdkAvailable(false);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Clears earlier log output so that only warnings from the four calls below are counted.
    ShadowLog.clear();

    NorneRa.setLocationTrackingEnabled(app, true);
    // Reads false even though the location SDK's options say tracking is on.
    assertFalse(NorneRa.isLocationTrackingEnabled(app));
    NorneRa.requestLocationPermission(activity, true);
    NorneRa.requestCoarseLocationPermission(activity, true);

    // Neither permission call reaches Android.
    assertNull(shadowOf(activity).getLastRequestedPermission());
    int warnings = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogConfig.TAG))
    {
      if (WARNING.equals(item.msg))
      {
        warnings++;
      }
    }
    // Four warnings, one per call: set, is, request fine and request coarse.
    assertEquals(4, warnings);
  }
}
