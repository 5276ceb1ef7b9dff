/*
 * Formats a click-coordinates event as "click_coord". It flattens the click point, the acceptance
 * flag, the origin, the destination and the click timestamp into the data map. fromEvent copies
 * only the ad, so the session id comes from the base-class fallback.
 */
package com.nornera.android.ads.private_;

import android.graphics.PointF;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ClickCoordEvent extends BaseAdEvent
{

    private ClickCoordinatesEvent event;

    private ClickCoordEvent( Builder builder )
    {
        super( builder );
        this.event = builder.event;
    }

    protected Map<String, Serializable> getData()
    {
        Map<String, Serializable> map = new HashMap<>();
        PointF coordinate = event.getCoordinate();
        // Without a coordinate, click_x and click_y are both left out rather than stored as null.
        // A point at (12.5, 40) is stored as the floats 12.5 and 40.0.
        if ( coordinate != null )
        {
            map.put( "click_x", coordinate.x );
            map.put( "click_y", coordinate.y );
        }
        map.put( "accepted", event.getAccepted() );
        MapUtils.put( map, "origin", event.getOrigin() );
        MapUtils.put( map, "destination", event.getDestination() );
        // This is the timestamp carried by the source event, separate from the time EventFormatter
        // sets on the builder.
        map.put( "click_ts", event.getTimestamp() );

        return map;
    }

    protected String getCategory()
    {
        return "click_coord";
    }

    public static class Builder extends BaseAdEvent.Builder<Builder>
    {

        private ClickCoordinatesEvent event;

        @Override
        public Builder self()
        {
            return this;
        }

        public Builder fromEvent( ClickCoordinatesEvent event )
        {
            this.event = event;
            setAd( event.getAd() );
            return self();
        }


        public ClickCoordEvent build()
        {
            return new ClickCoordEvent( this );
        }

    }

}
