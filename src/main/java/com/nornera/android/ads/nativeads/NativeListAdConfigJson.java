/*
 * Converts the five fields of NativeListAdConfig to and from JSON under snake_case keys, wrapping
 * any JSONException in ParseFailure. fromJson writes straight into the fields, which this class
 * can reach because it is in the same package. A key that is missing or holds JSON null is
 * skipped, so that field keeps its earlier value.
 */
package com.nornera.android.ads.nativeads;

import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeListAdConfigJson
{

    public static JSONObject toJson(NativeListAdConfig item)
            throws ParseFailure
    {
        try
        {
            JSONObject json = new JSONObject();

            // refreshRate is protected but can be reached here because both classes share a
            // package.
            json.put("refresh_rate",
                     item.refreshRate);
            json.put("items_interval",
                     item.itemsInterval);
            json.put("initial_position",
                     item.initialPosition);
            json.put("ads_count_limit",
                     item.adsCountLimit);
            // In org.json, putting a null value removes the key, so a null exhibitionType leaves
            // no exhibition_type entry.
            json.put("exhibition_type",
                     item.exhibitionType);

            return json;
        }
        catch (JSONException e)
        {
            throw new ParseFailure("Failed to parse json: " + e.getMessage(),
                                   e);
        }
    }

    public static void fromJson(NativeListAdConfig item,
                                JSONObject json)
            throws ParseFailure
    {
        try
        {
            // isNull is true both for a missing key and for an explicit JSON null.
            if (!json.isNull("refresh_rate"))
            {
                item.refreshRate = json.getLong("refresh_rate");
            }

            if (!json.isNull("items_interval"))
            {
                // getInt accepts numbers and numeric strings; for example, "items_interval": "5"
                // gives 5. A non-numeric value throws JSONException, which becomes ParseFailure.
                item.itemsInterval = json.getInt("items_interval");
            }

            if (!json.isNull("initial_position"))
            {
                item.initialPosition = json.getInt("initial_position");
            }

            if (!json.isNull("ads_count_limit"))
            {
                item.adsCountLimit = json.getInt("ads_count_limit");
            }

            if (!json.isNull("exhibition_type"))
            {
                // getString turns a non-string value into its text; for example, 3 becomes "3".
                item.exhibitionType = json.getString("exhibition_type");
            }
        }
        catch (JSONException e)
        {
            throw new ParseFailure("Failed to parse json: " + e.getMessage(),
                                   e);
        }
    }

}
