/*
 * Registers the ads feature with the SDK. Initialization is forwarded to the sdkModule held by
 * AdsModules, and the module reports banner, interstitial and native as its formats.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.common.core.ModuleConfiguration;
import com.nornera.android.common.core.SdkInitializer;

import java.util.Arrays;
import java.util.List;

public class AdsModule
        implements SdkInitializer
{

    /**
     * Fixed-size list from Arrays.asList, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<ModuleConfiguration.Format> SUPPORTED_FORMATS =
            Arrays.asList(
                    ModuleConfiguration.Format.BANNER,
                    ModuleConfiguration.Format.INTERSTITIAL,
                    ModuleConfiguration.Format.NATIVE);

    @Override
    public void initialize(Context context,
            NorneRaOptions options)
    {
        AdsModules.sdkModule.initialize(context, options);
    }

    @Override
    public List<ModuleConfiguration.Format> getSupportedFormats()
    {
        return SUPPORTED_FORMATS;
    }
}
