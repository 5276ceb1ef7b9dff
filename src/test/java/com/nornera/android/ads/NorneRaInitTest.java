package com.nornera.android.ads;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.nornera.android.ads.core.AdsModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NorneRaInitTest
{
  @Test
  public void initWithKeyStartsTheAdsModules() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    NorneRaOptions options = NorneRaOptions.newInstance(context);
    options.setAdsKey("example-ads-key");
    options.setLogEnabled(true);

    NorneRa.init(context, options);

    for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println(item.tag + " " + item.msg + " " + item.throwable);
    assertTrue(AdsModules.sdkModule.isInitialized());
  }
}
