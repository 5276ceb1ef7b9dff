package com.nornera.android.core.private_;

import android.content.Context;

/**
 * Records the version codes of the SDKs running in the application.
 */
public final class SdkVersions
{
    private static final String PREFS_NAME = "com.nornera.android.core.SdkVersions";
    private static final String KEY_VERSION_CODE = "version_code";

    private SdkVersions()
    {
    }

    /**
     * Stores the running SDK's version code (50602 for 5.6.2).
     */
    public static void register(Context context, int versionCode)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
               .edit()
               .putInt(KEY_VERSION_CODE, versionCode)
               .apply();
    }
}
