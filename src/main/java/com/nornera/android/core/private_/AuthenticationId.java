package com.nornera.android.core.private_;

import android.content.Context;

/**
 * The application's id for one SDK product, kept in SharedPreferences under the subclass's
 * unique name so it is known in a fresh process before the SDK is initialised.
 */
public abstract class AuthenticationId
{
    private static final String PREFS_NAME = "com.nornera.android.core.AuthenticationId";

    private final String uid;

    /**
     * Keeps the given id and stores it.
     */
    public AuthenticationId(Context context, String data)
    {
        this.uid = data;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
               .edit()
               .putString(getUniqueName(), data)
               .commit();
    }

    /**
     * Restores the stored id, or none if nothing was stored.
     */
    public AuthenticationId(Context context)
    {
        this.uid = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                          .getString(getUniqueName(), null);
    }

    /**
     * The key the id is stored under. Called from the constructors, so it must return a constant.
     */
    public abstract String getUniqueName();

    /**
     * The application id, or null.
     */
    public String getUid()
    {
        return uid;
    }
}
