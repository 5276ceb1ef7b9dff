package com.nornera.android.ads;

import static com.nornera.android.ads.TestSupport.logged;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.ads.core.AdsModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1: NorneRa.init with an ads key runs the module chain and logs the start line. The error paths
 * (no key, no AdActivity) leave modules disabled for the process, so they are in
 * NorneRaInitErrorsTest, which runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaInitTest
{
  @Test
  public void initWithKeyStartsTheAdsModules()
  {
    Context context = RuntimeEnvironment.getApplication();
    NorneRaOptions options = NorneRaOptions.newInstance(context);
    options.setAdsKey("example-ads-key");

    NorneRa.init(context, options);

    for (AdsModules.Module module : AdsModules.modules)
    {
      assertTrue(module.getTag(), module.isInitialized());
    }
    assertTrue(logged("In Loco Ads SDK 5.6.2 is running"));
  }
}
