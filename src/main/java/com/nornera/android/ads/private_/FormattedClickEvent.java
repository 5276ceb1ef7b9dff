/*
 * Ad event in the "click" category carrying one value: the wrapped ClickEvent's timestamp under
 * "click_ts". The Builder's fromEvent stores the click and takes the ad from it, and build creates
 * the event. getData reads the stored click, so fromEvent has to be called first.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FormattedClickEvent extends BaseAdEvent
{
    private ClickEvent clickData;

    private FormattedClickEvent(Builder builder)
    {
        super(builder);
        clickData = builder.clickData;
    }

    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> data = new HashMap<>();
        data.put("click_ts", clickData.getTimestamp());
        return data;
    }

    @Override
    protected String getCategory()
    {
        return "click";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private ClickEvent clickData;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent(ClickEvent clickData)
        {
            this.clickData = clickData;
            setAd(clickData.getAd());
            return self();
        }

        public FormattedClickEvent build()
        {
            return new FormattedClickEvent(this);
        }
    }
}
