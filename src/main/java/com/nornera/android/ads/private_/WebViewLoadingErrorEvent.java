/*
 * Ad event in the "webview_loading_error" category built from a LabeledEvent. It records the
 * event's duration under "load_duration" and its label under "error_msg". The Builder's fromEvent
 * stores the source and sets the ad from it, and build creates the event.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WebViewLoadingErrorEvent extends BaseAdEvent
{
    private LabeledEvent loadingErrorData;

    private WebViewLoadingErrorEvent(Builder builder)
    {
        super(builder);
        loadingErrorData = builder.loadingErrorData;
    }

    @Override
    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> data = new HashMap<>();
        data.put("load_duration", loadingErrorData.getDuration());
        // The label is what serves as the error message.
        data.put("error_msg", loadingErrorData.getLabel());
        return data;
    }

    @Override
    protected String getCategory()
    {
        return "webview_loading_error";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private LabeledEvent loadingErrorData;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent(LabeledEvent loadingErrorData)
        {
            this.loadingErrorData = loadingErrorData;
            setAd(loadingErrorData.getAd());
            return self();
        }

        public WebViewLoadingErrorEvent build()
        {
            return new WebViewLoadingErrorEvent(this);
        }
    }
}
