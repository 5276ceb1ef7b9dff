package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Writes a requested locale into a request body.
 */
public final class LocaleJsonWriter
{
    private LocaleJsonWriter()
    {
    }

    /**
     * Puts the locale's language and country as "language" and "country"; empty parts are left
     * out.
     */
    public static void write(Locale locale, JSONObject json) throws JSONException
    {
        if (!locale.getLanguage().isEmpty())
        {
            json.put("language", locale.getLanguage());
        }
        if (!locale.getCountry().isEmpty())
        {
            json.put("country", locale.getCountry());
        }
    }
}
