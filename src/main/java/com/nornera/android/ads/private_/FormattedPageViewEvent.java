/*
 * Ad event in the "page_view" category carrying one value: the wrapped PageViewEvent's delay under
 * "delay". The Builder's fromEvent stores the view event and takes the ad from it, and build
 * creates the event. getData reads the stored event, so fromEvent has to be called first.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FormattedPageViewEvent extends BaseAdEvent
{
    private PageViewEvent viewData;

    private FormattedPageViewEvent(Builder builder)
    {
        super(builder);
        viewData = builder.viewData;
    }

    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> data = new HashMap<>();
        data.put("delay", viewData.getDelay());
        return data;
    }

    @Override
    protected String getCategory()
    {
        return "page_view";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private PageViewEvent viewData;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent(PageViewEvent viewData)
        {
            this.viewData = viewData;
            setAd(viewData.getAd());
            return self();
        }

        public FormattedPageViewEvent build()
        {
            return new FormattedPageViewEvent(this);
        }

    }
}
