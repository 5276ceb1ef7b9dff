package com.nornera.android.core.private_;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * An HTTP POST call with a JSON body to an endpoint.
 */
public class JsonPostRequest extends HttpRequest
{
    private byte[] body;

    /**
     * A POST request to the endpoint's URL.
     */
    public JsonPostRequest(Context context, Endpoint endpoint)
    {
        super(context, endpoint.getUrl());
    }

    /**
     * The JSON body, sent as UTF-8 with the JSON content type.
     */
    public void setJsonBody(JSONObject body)
    {
        this.body = body.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    String getMethod()
    {
        return "POST";
    }

    @Override
    Map<String, String> getHeaders()
    {
        Map<String, String> all = super.getHeaders();
        all.put("Content-Type", "application/json; charset=utf-8");
        return all;
    }

    @Override
    byte[] getBody()
    {
        return body;
    }
}
