/*
 * Ad event in the "webview_loading" category built from a WebViewRequestEvent. It records the
 * request's duration under "load_duration" and its timestamp under "load_ts". The Builder's
 * fromEvent stores the source and sets the ad from it, and build creates the event. getData reads
 * the stored request, so fromEvent has to be called first.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WebViewLoadingEvent extends BaseAdEvent
{
    private WebViewRequestEvent loadingData;

    private WebViewLoadingEvent(Builder builder)
    {
        super(builder);
        loadingData = builder.loadingData;
    }

    @Override
    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> data = new HashMap<>();
        data.put("load_duration", loadingData.getDuration());
        data.put("load_ts", loadingData.getTimestamp());
        return data;
    }

    @Override
    protected String getCategory()
    {
        return "webview_loading";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private WebViewRequestEvent loadingData;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent(WebViewRequestEvent loadingData)
        {
            this.loadingData = loadingData;
            setAd(loadingData.getAd());
            return self();
        }

        public WebViewLoadingEvent build()
        {
            return new WebViewLoadingEvent(this);
        }
    }
}
