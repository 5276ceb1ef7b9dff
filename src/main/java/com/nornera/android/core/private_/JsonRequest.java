package com.nornera.android.core.private_;

import org.json.JSONObject;

/**
 * A request whose answer is a JSON object.
 */
public abstract class JsonRequest extends Request<JSONObject>
{
    public JsonRequest(ErrorHandlerRegistry errorHandlers)
    {
        super(errorHandlers);
    }

    /**
     * Reads the body as a UTF-8 JSON object.
     */
    @Override
    public JSONObject parse(byte[] content) throws Throwable
    {
        return new JSONObject(new String(content, "UTF-8"));
    }
}
