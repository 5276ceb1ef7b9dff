package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the version of the last migration applied, in its own preferences file.
 */
public class MigrationVersionStore
{
    private static final String KEY_VERSION = "version";

    private final SharedPreferences preferences;

    public MigrationVersionStore(Context context, String name)
    {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The last applied version, 0 when none was stored.
     */
    int getVersion()
    {
        return preferences.getInt(KEY_VERSION, 0);
    }

    /**
     * Stores the last applied version.
     */
    void setVersion(int version)
    {
        preferences.edit().putInt(KEY_VERSION, version).commit();
    }
}
