package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps a copy of the outgoing requests (method, URL with query, headers and body) in
 * SharedPreferences, when enabled.
 */
public class RequestStore
{
    private static final String PREFS_NAME = "com.nornera.android.core.RequestStore";
    private static final String KEY_REQUESTS = "requests";

    private final SharedPreferences preferences;

    /**
     * A store that keeps nothing until it is enabled; nothing in the SDK enables it.
     */
    public RequestStore(Context context)
    {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether requests are kept.
     */
    public boolean isEnabled()
    {
        return false;
    }

    /**
     * Appends a copy of the request. A failure goes to the error handler and is never thrown.
     */
    public synchronized void store(HttpRequest request, ErrorHandler errorHandler)
    {
        try
        {
            JSONObject stored = new JSONObject();
            stored.put("method", request.getMethod());
            stored.put("url", request.getUrl());

            JSONObject headers = new JSONObject();
            for (Map.Entry<String, String> header : request.getHeaders().entrySet())
            {
                headers.put(header.getKey(), header.getValue());
            }
            stored.put("headers", headers);

            byte[] body = request.getBody();
            if (body != null)
            {
                stored.put("body", Base64.encodeToString(body, Base64.NO_WRAP));
            }

            JSONArray requests = new JSONArray(preferences.getString(KEY_REQUESTS, "[]"));
            requests.put(stored);
            preferences.edit().putString(KEY_REQUESTS, requests.toString()).commit();
        }
        catch (Throwable t)
        {
            try
            {
                errorHandler.onError(t);
            }
            catch (Throwable ignored)
            {
                // The error handler's own failure has nowhere else to go.
            }
        }
    }
}
