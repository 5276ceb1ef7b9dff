/*
 * Ad event in the "screen_impression_info" category that flattens a ScreenImpressionEvent. It
 * records four timing values from its viewability entry, plus the ad's unit type and content type,
 * and its size when known. The Builder's fromEvent stores the source and sets the ad from it. The
 * constructor is public, so the event can also be made directly from a Builder instance.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.Dimensions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ScreenImpressionInfoEvent extends BaseAdEvent
{
    private ScreenImpressionEvent impressionData;

    public ScreenImpressionInfoEvent(Builder builder)
    {
        super(builder);
        impressionData = builder.impressionData;
    }

    @Override
    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> data = new HashMap<>();
        // Keys differ from the getter names: viewability_ts is the start time, impression_ts the
        // attach time, viewability_duration the view time and total_duration the last view time.
        data.put("viewability_ts", impressionData.getViewabilityEntry().getStartTime());
        data.put("impression_ts", impressionData.getViewabilityEntry().getAttachTime());
        data.put("viewability_duration", impressionData.getViewabilityEntry().getViewTime());
        data.put("total_duration", impressionData.getViewabilityEntry().getLastViewTime());
        data.put("ad_unit_type", impressionData.getAd().getUnitType());
        data.put("ad_content_type", impressionData.getAd().getContentType());
        Dimensions adSize = impressionData.getAd().getAdSize();
        // Width and height are added only when the ad reports a size. Otherwise both keys are
        // absent rather than zero.
        if(adSize != null)
        {
            data.put("ad_width", adSize.width);
            data.put("ad_height", adSize.height);
        }
        return data;
    }

    @Override
    protected String getCategory()
    {
        return "screen_impression_info";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private ScreenImpressionEvent impressionData;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent(ScreenImpressionEvent impressionData)
        {
            this.impressionData = impressionData;
            setAd(impressionData.getAd());
            return self();
        }

        public ScreenImpressionInfoEvent build()
        {
            return new ScreenImpressionInfoEvent(this);
        }
    }
}
