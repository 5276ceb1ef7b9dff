package com.nornera.android.ads;

import static com.nornera.android.ads.TestSupport.logged;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import com.nornera.android.ads.core.AdsModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start-up error paths of J1. A disabled module stays disabled for the process, so both cases
 * run in one test, in this order.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaInitErrorsTest
{
  @Test
  public void withoutKeyOrAdActivityTheAdsStayOff()
  {
    Context context = RuntimeEnvironment.getApplication();
    NorneRaOptions options = NorneRaOptions.newInstance(context);

    // No key: nothing runs, not even the main module.
    NorneRa.init(context, options);
    assertTrue(logged("Error: NorneRa.init called without any app id"));
    assertFalse(logged("In Loco Ads SDK 5.6.2 is running"));
    assertFalse(AdsModules.sdkModule.isInitialized());

    // A key, but no AdActivity declared: the ads module is disabled and the chain stops there.
    shadowOf(context.getPackageManager()).removeActivity(new ComponentName(context, AdActivity.class));
    options.setAdsKey("example-ads-key");
    NorneRa.init(context, options);
    assertTrue(logged("Missing required Activity: " + AdActivity.class.getName()
        + ". Have you declared the AdActivity in your AndroidManifest file?"));
    assertFalse(AdsModules.adsModule.isInitialized());
    assertFalse(AdsModules.sdkModule.isInitialized());
  }
}
