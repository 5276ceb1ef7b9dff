/*
 * Ad event in the "page_load" category carrying one value: the wrapped PageLoadEvent's duration
 * under "load_duration". The Builder's fromEvent stores the load event and takes the ad from it,
 * and build creates the event. getData reads the stored event, so fromEvent has to be called
 * first.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FormattedPageLoadEvent extends BaseAdEvent
{
    private PageLoadEvent loadData;

    private FormattedPageLoadEvent(Builder builder)
    {
        super(builder);
        loadData = builder.loadData;
    }

    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> data = new HashMap<>();
        data.put("load_duration", loadData.getDuration());
        return data;
    }

    @Override
    protected String getCategory()
    {
        return "page_load";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private PageLoadEvent loadData;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent(PageLoadEvent loadData)
        {
            this.loadData = loadData;
            setAd(loadData.getAd());
            return self();
        }

        public FormattedPageLoadEvent build()
        {
            return new FormattedPageLoadEvent(this);
        }
    }
}
