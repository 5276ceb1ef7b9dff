/*
 * Checks that privacy consent and development-device settings given through NorneRaOptions and
 * NorneRa are stored, read back, passed into the location SDK's InLoco, and sent in the body of an
 * ad request. Before each test, setUp writes a fixed ANDROID_ID so that
 * Device.getDevelopmentDeviceId has an input. Each test starts with NorneRaOptions.newInstance,
 * whose new options replace what was stored, as consentStates shows. The ad-request test starts
 * its own AdServer and points the SDK at it through a system property for the length of the test.
 */
package com.nornera.android.ads;

import static com.nornera.android.ads.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.core.profile.Device;
import com.nornera.android.location.InLoco;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * J2: the options and the privacy consent, stored, read back, mirrored into the location SDK and
 * sent with the ad requests. The tests run by name, so the one that starts the SDK runs first,
 * before any background consent task of the others.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class NorneRaOptionsTest
{
  private Context context;

  @Before
  public void setUp()
  {
    context = RuntimeEnvironment.getApplication();
    // onlyAMatchingDeviceIdTurnsDevelopmentOn later clears this value to show that a missing
    // ANDROID_ID matches nothing.
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
  }

  @Test
  public void consentAndDevelopmentDeviceReachTheAdRequest() throws Exception
  {
    AdServer server = AdServer.start();
    // The SDK reads the server address from this property; the finally block clears it so other
    // tests are not sent here.
    System.setProperty("nornera.adserver.url", server.baseUrl());
    try
    {
      NorneRaOptions options = NorneRaOptions.newInstance(context);
      options.setAdsKey("example-ads-key");
      options.setRequiresUserPrivacyConsent(true);
      // The list holds an id that does not match plus this device's own id, so one match is
      // enough.
      options.setDevelopmentDevices("another-device", Device.getDevelopmentDeviceId(context));
      NorneRa.init(context, options);
      // Consent is required and not yet answered.
      assertTrue(NorneRa.isWaitingUserPrivacyConsent(context));

      NorneRa.givePrivacyConsent(context, true);
      assertFalse(NorneRa.isWaitingUserPrivacyConsent(context));
      assertTrue(NorneRa.hasGivenPrivacyConsent(context));

      new InterstitialAd(context).loadAd(new AdRequest().setAdUnitId("display"));
      // await's result is not checked here; the next line fails with a message if the request
      // never came.
      await(() -> !server.requests().isEmpty());
      assertFalse("no ad request", server.requests().isEmpty());
      // The first recorded request is the ad request, with a JSON body.
      JSONObject body = new JSONObject(server.requests().get(0));
      assertTrue(body.getBoolean("privacy_consent"));
      // The development flag is set because the device list contained this device's id.
      assertTrue(body.getJSONObject("development_params").getBoolean("development"));
    }
    finally
    {
      server.stop();
      System.clearProperty("nornera.adserver.url");
    }
  }

  @Test
  public void consentStates()
  {
    // Not required: counts as given, nobody waits for it.
    NorneRaOptions.newInstance(context);
    // When consent is not required, it counts as given and nobody waits for it.
    assertFalse(NorneRa.isWaitingUserPrivacyConsent(context));
    assertTrue(NorneRa.hasGivenPrivacyConsent(context));

    // Required, then refused: no longer waiting, and not given.
    NorneRaOptions.newInstance(context).setRequiresUserPrivacyConsent(true);
    assertTrue(NorneRa.isWaitingUserPrivacyConsent(context));
    assertFalse(NorneRa.hasGivenPrivacyConsent(context));
    // Refusing ends the wait without counting as consent.
    NorneRa.givePrivacyConsent(context, false);
    assertFalse(NorneRa.isWaitingUserPrivacyConsent(context));
    assertFalse(NorneRa.hasGivenPrivacyConsent(context));

    // A new set of options starts over.
    NorneRaOptions.newInstance(context).setRequiresUserPrivacyConsent(true);
    assertTrue(NorneRa.isWaitingUserPrivacyConsent(context));
  }

  @Test
  public void onlyAMatchingDeviceIdTurnsDevelopmentOn()
  {
    NorneRaOptions options = NorneRaOptions.newInstance(context);
    String id = Device.getDevelopmentDeviceId(context);
    // 32 characters for the ANDROID_ID set in setUp.
    assertEquals(32, id.length());

    // A null entry in the list is skipped; the matching id turns development on.
    options.setDevelopmentDevices("0123456789abcdef", null, id);
    assertTrue(options.isDevelopmentEnvironment());

    // Replacing the list drops the match.
    options.setDevelopmentDevices("0123456789abcdef", null);
    assertFalse(options.isDevelopmentEnvironment());

    options.setDevelopmentDevices(id);
    // A null array clears the list that setDevelopmentDevices(id) had just set.
    options.setDevelopmentDevices((String[]) null);
    assertFalse(options.isDevelopmentEnvironment());

    // With ANDROID_ID gone, the id computed earlier no longer counts as this device's.
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
    options.setDevelopmentDevices(id, null);
    assertFalse(options.isDevelopmentEnvironment());
  }

  @Test
  public void optionsReachTheLocationSdk()
  {
    NorneRaOptions options = NorneRaOptions.newInstance(context);
    options.setGeneralCacheSize(2048);
    options.setFilesCacheSize(4096);
    options.setRequiresUserPrivacyConsent(true);
    options.setLocationTrackingEnabled(true);
    assertEquals(2048, options.getGeneralCacheSize());
    assertEquals(4096, options.getFilesCacheSize());
    // Tracking is held back from the location SDK until consent is given.
    assertFalse(InLoco.isLocationTrackingEnabled(context));
    assertFalse(options.isLocationTrackingEnabled());

    // Giving consent through NorneRa passes the held tracking setting on to InLoco, so both sides
    // read true.
    NorneRa.givePrivacyConsent(context, true);
    assertTrue(InLoco.isLocationTrackingEnabled(context));
    assertTrue(options.isLocationTrackingEnabled());

    options = NorneRaOptions.newInstance(context);
    // -1 is the value read from a fresh instance that has not been given a general cache size.
    assertEquals(-1, options.getGeneralCacheSize());
    // A new set of options also turns tracking off again on the location SDK side.
    assertFalse(InLoco.isLocationTrackingEnabled(context));
  }
}
