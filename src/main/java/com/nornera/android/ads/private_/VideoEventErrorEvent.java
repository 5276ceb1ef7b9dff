/*
 * Ad event in the "video_event_error" category built from a VideoErrorEvent. It records the video
 * event's string form under "video_event" and the error under "error". The Builder's fromEvent
 * stores the source and sets the ad from it before build creates the event.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VideoEventErrorEvent extends BaseAdEvent
{
    private VideoErrorEvent videoErrorData;

    private VideoEventErrorEvent(Builder builder)
    {
        super(builder);
        videoErrorData = builder.videoErrorData;
    }

    @Override
    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> data = new HashMap<>();
        // toString is called on the video event, so it must be non-null.
        data.put("video_event", videoErrorData.getVideoEvent().toString());
        data.put("error", videoErrorData.getError());

        return data;
    }

    @Override
    protected String getCategory()
    {
        return "video_event_error";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {
        private VideoErrorEvent videoErrorData;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent(VideoErrorEvent videoErrorData)
        {
            this.videoErrorData = videoErrorData;
            setAd(videoErrorData.getAd());
            return self();
        }

        public VideoEventErrorEvent build()
        {
            return new VideoEventErrorEvent(this);
        }
    }
}
