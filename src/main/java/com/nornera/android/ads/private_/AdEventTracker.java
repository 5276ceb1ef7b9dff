/*
 * Bridges raw ad stream events to formatted analytics events on the same bus. The constructor
 * builds one subscription whose listener passes each incoming event through the given Formatter
 * and posts any non-null result back to eventBus. startTracking registers that subscription for
 * each class in getEventTypes, and stopTracking removes it again. The bus matches subscriptions by
 * exact event class, so subclasses of the listed classes never reach the listener.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.common.private_.EventListener;
import com.nornera.android.common.private_.EventSubscription;
import com.nornera.android.common.private_.FormattedEvent;
import com.nornera.android.common.private_.Formatter;
import com.nornera.android.common.private_.StreamEvent;
import com.nornera.android.common.private_.Trackable;

import java.util.Arrays;
import java.util.List;

public class AdEventTracker implements Trackable
{

    /**
     * The same instance is passed to every subscribe and unsubscribe call, and unsubscribe removes
     * only the subscription it is given, so this must not be replaced between start and stop.
     */
    @VisibleForTesting
    protected EventSubscription<StreamEvent> streamEvents;
    private com.nornera.android.common.private_.EventTracker eventBus;

    public AdEventTracker( final com.nornera.android.common.private_.EventTracker eventBus, final
                         Formatter formatter )
    {
        this.eventBus = eventBus;
        streamEvents = new EventSubscription<>( AdsModules.eventsModule, AdEventTracker.class.getSimpleName(), new
                EventListener<StreamEvent>()
                {
                    @Override
                    public void onEvent( StreamEvent streamEvent )
                    {
                        FormattedEvent formattedEvent = formatter.format( streamEvent );
                        // A null result is skipped, so nothing is posted for that event.
                        if ( formattedEvent != null )
                        {
                            AdEventTracker.this.eventBus.post( formattedEvent );
                        }
                    }
                } );
    }

    /**
     * Builds a fresh list of 17 classes on each call. startTracking and stopTracking walk the same
     * list, so a class added here is both subscribed and unsubscribed. A listed class that the
     * formatter maps to null is still received but never reposted.
     */
    @VisibleForTesting
    public List<Class<? extends StreamEvent>> getEventTypes()
    {
        return Arrays.asList( AdLoadEvent.class,
                AdRequestEvent.class,
                AdRequestFailureEvent.class,
                BackToApplicationEvent.class,
                BackToApplicationErrorEvent.class,
                ClickEvent.class,
                ClickCoordinatesEvent.class,
                ClickErrorEvent.class,
                FromHtmlEvent.class,
                PageLoadEvent.class,
                PageViewEvent.class,
                PageViewErrorEvent.class,
                ScreenImpressionEvent.class,
                VideoTrackingEvent.class,
                VideoErrorEvent.class,
                WebViewRequestEvent.class,
                LabeledEvent.class );
    }

    @Override
    public void startTracking()
    {
        // Calling this twice has no further effect: the bus keeps one registration per type and
        // subscription.
        for ( Class<? extends StreamEvent> eventType : getEventTypes() )
        {
            eventBus.subscribe( eventType, streamEvents );
        }
    }

    /**
     * Removing a class that was never subscribed has no effect, so calling this before
     * startTracking, or twice, changes nothing.
     */
    public void stopTracking()
    {
        for ( Class<? extends StreamEvent> eventType : getEventTypes() )
        {
            eventBus.unsubscribe( eventType, streamEvents );
        }
    }
}
