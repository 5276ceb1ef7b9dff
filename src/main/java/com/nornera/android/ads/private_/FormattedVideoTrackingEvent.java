/*
 * Built through its Builder, whose fromEvent stores the VideoTrackingEvent and takes the ad from
 * it. getData turns the video event and each param value into strings with toString. Params are
 * written after the event name, so a param named "video_event" replaces it.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a VideoTrackingEvent as a "video" ad event: the event name plus every param as a string.
 */
public class FormattedVideoTrackingEvent extends BaseAdEvent
{
    private VideoTrackingEvent videoData;

    private FormattedVideoTrackingEvent(Builder builder)
    {
        super(builder);
        videoData = builder.videoData;
    }

    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> data = new HashMap<>();
        data.put("video_event", videoData.getVideoEvent().toString());

        Map<String, Object> params = videoData.getParams();
        // Without params only the event name is stored.
        if (params != null)
        {
            for(String param : params.keySet())
            {
                // Each param value must be non-null, since toString is called on it.
                data.put(param, params.get(param).toString());
            }
        }

        return data;
    }

    @Override
    protected String getCategory()
    {
        return "video";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private VideoTrackingEvent videoData;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent(VideoTrackingEvent videoData)
        {
            this.videoData = videoData;
            setAd(videoData.getAd());
            return self();
        }

        public FormattedVideoTrackingEvent build()
        {
            return new FormattedVideoTrackingEvent(this);
        }
    }
}
