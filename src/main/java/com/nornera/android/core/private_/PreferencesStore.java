package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Opens and wipes the SDK's named SharedPreferences files.
 */
public final class PreferencesStore
{
    private static PreferencesStore instance;

    private final Context context;

    private PreferencesStore(Context context)
    {
        this.context = context;
    }

    /**
     * The process-wide store, on the application context.
     */
    public static synchronized PreferencesStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PreferencesStore(context.getApplicationContext() != null
                                            ? context.getApplicationContext()
                                            : context);
        }
        return instance;
    }

    /**
     * A fresh entry over the preferences file with the given name.
     */
    public Entry getEntry(String name)
    {
        return new Entry(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * Removes every value of the preferences file with the given name, at once.
     */
    public void remove(String name)
    {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            context.deleteSharedPreferences(name);
        }
    }

    /**
     * Typed reads and staged writes on one preferences file. Writes are kept until
     * {@link #commit()}.
     */
    public static final class Entry
    {
        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        private Entry(SharedPreferences preferences)
        {
            this.preferences = preferences;
        }

        /**
         * The stored text, or def when the key is absent.
         */
        public String get(String key, String def)
        {
            return preferences.getString(key, def);
        }

        /**
         * The stored flag, or def when the key is absent.
         */
        public boolean get(String key, boolean def)
        {
            return preferences.getBoolean(key, def);
        }

        /**
         * Stages a text value.
         */
        public Entry put(String key, String value)
        {
            editor().putString(key, value);
            return this;
        }

        /**
         * Stages a flag; false is written as an explicit value, never as a removal.
         */
        public Entry put(String key, boolean value)
        {
            editor().putBoolean(key, value);
            return this;
        }

        /**
         * Writes the staged values.
         */
        public void commit()
        {
            if (editor != null)
            {
                editor.commit();
                editor = null;
            }
        }

        /**
         * Removes every key of the file at once, without waiting for a commit.
         */
        public void clear()
        {
            preferences.edit().clear().commit();
        }

        /**
         * Whether the key is stored.
         */
        public boolean contains(String key)
        {
            return preferences.contains(key);
        }

        private SharedPreferences.Editor editor()
        {
            if (editor == null)
            {
                editor = preferences.edit();
            }
            return editor;
        }
    }
}
