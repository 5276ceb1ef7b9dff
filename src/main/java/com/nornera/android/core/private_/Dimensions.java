/*
 * Holds a width and height as public floats, read from and written to a JSON object under the
 * "width" and "height" keys, and compared by value. JSON failures in either direction become
 * ParseFailure.
 */
package com.nornera.android.core.private_;

import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A width and height pair, such as the size of an ad or of a screen. Compared by value.
 */
public class Dimensions implements JsonMappable
{
    private static final long serialVersionUID = 6210447916513309124L;

    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    public float width;
    public float height;

    /**
     * A 0 x 0 size, to be filled in later.
     */
    public Dimensions()
    {
    }

    public Dimensions(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the size from its JSON object.
     */
    public Dimensions(JSONObject json) throws ParseFailure
    {
        // A missing or non-numeric key makes the constructor throw ParseFailure, so no half-read
        // object is returned.
        parseFromJSON(json);
    }

    /**
     * The size of the rectangle.
     */
    public static Dimensions fromRect(Rect rect)
    {
        // Rect sizes are ints widened to float, e.g. Rect(10, 20, 110, 70) gives 100 x 50.
        return new Dimensions(rect.width(), rect.height());
    }

    /**
     * Replaces both values.
     */
    public void set(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws ParseFailure
    {
        try
        {
            width = (float) json.getDouble(KEY_WIDTH);
            // If width parsed and height fails, width is already overwritten when ParseFailure is
            // thrown.
            height = (float) json.getDouble(KEY_HEIGHT);
        }
        catch (JSONException e)
        {
            throw new ParseFailure("Invalid JsonMapping for Dimensions", e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws ParseFailure
    {
        try
        {
            JSONObject json = new JSONObject();
            // JSONObject.put rejects NaN and infinite doubles with JSONException, which surfaces
            // as ParseFailure.
            json.put(KEY_WIDTH, (double) width);
            json.put(KEY_HEIGHT, (double) height);
            return json;
        }
        catch (JSONException e)
        {
            throw new ParseFailure("Invalid JsonMapping for Dimensions", e);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Dimensions that = (Dimensions) o;
        // Float.compare makes NaN equal NaN and 0.0f differ from -0.0f, matching the
        // floatToIntBits hash.
        return Float.compare(width, that.width) == 0 && Float.compare(height, that.height) == 0;
    }

    @Override
    public int hashCode()
    {
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }
}
