package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

/**
 * Class to support build Custom Action url.
 */
public class CustomActionUrlBuilder
{
    /**
     * Creates the url of a custom action.
     *
     * @param actionType ActionType of the url to be created.
     * @param params     Map containing action parameters.
     *
     * @return Url of the action as a String.
     */
    public static String buildUrl(@NonNull ActionType actionType, @Nullable Map<String, Object> params) throws
            UnsupportedEncodingException, JSONException
    {
        return UrlUtils.appendQueryParameters("ubee://" + actionType, params);
    }
}
