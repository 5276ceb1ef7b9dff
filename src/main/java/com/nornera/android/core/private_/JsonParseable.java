package com.nornera.android.core.private_;

import org.json.JSONObject;

/**
 * A model that is read from and written to JSON.
 */
public interface JsonParseable
{
    /**
     * Fills the object from JSON.
     */
    void parseFromJSON(JSONObject json) throws ParseFailure;

    /**
     * The object as JSON.
     */
    JSONObject parseToJSON() throws ParseFailure;
}
