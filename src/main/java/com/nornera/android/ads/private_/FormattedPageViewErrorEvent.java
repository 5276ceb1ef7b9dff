/*
 * Ad event in the "page_view_error" category built from a PageViewErrorEvent. Its data holds one
 * key, "error_msg", taken from the error's message. The Builder's fromEvent stores the source and
 * sets the ad from it, and build creates the event. The key is always present, even when the error
 * itself is null.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FormattedPageViewErrorEvent extends BaseAdEvent
{
    private PageViewErrorEvent errorData;

    private FormattedPageViewErrorEvent(Builder builder)
    {
        super(builder);
        errorData = builder.errorData;
    }

    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> data = new HashMap<>();
        // The error data must be non-null here. A null error or message is stored as a null value.
        data.put("error_msg", errorData.getError() != null ? errorData.getError().getMessage() : null);
        return data;
    }

    @Override
    protected String getCategory()
    {
        return "page_view_error";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private PageViewErrorEvent errorData;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent(PageViewErrorEvent errorData)
        {
            this.errorData = errorData;
            setAd(errorData.getAd());
            return self();
        }

        public FormattedPageViewErrorEvent build()
        {
            return new FormattedPageViewErrorEvent(this);
        }
    }
}
