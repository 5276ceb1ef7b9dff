/*
 * Maps each ad stream event to its formatted analytics event. format reads the current event
 * context and the clock time once, then walks an instanceof chain that covers 17 source classes.
 * The first match picks a builder, which receives the context and time, copies its fields from the
 * cast event, builds, and is converted with toFormattedEvent. Any other event yields null. The 17
 * classes are the same ones AdEventTracker subscribes to.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;

import com.nornera.android.common.private_.ProfileManager;
import com.nornera.android.common.private_.EventContext;
import com.nornera.android.common.private_.Formatter;
import com.nornera.android.common.private_.FormattedEvent;
import com.nornera.android.common.private_.StreamEvent;
import com.nornera.android.core.private_.ClockProvider;

public class EventFormatter implements Formatter
{

    /**
     * Supplies the event context attached to every formatted event.
     */
    private ProfileManager profileManager;
    /**
     * Read once per format call; its value becomes the formatted event's timestamp.
     */
    private ClockProvider clockProvider;

    public EventFormatter( ProfileManager profileManager, ClockProvider clockProvider )
    {
        this.profileManager = profileManager;
        this.clockProvider = clockProvider;
    }

    @Nullable
    @Override
    public FormattedEvent format( StreamEvent event )
    {
        // Both values are read before the type checks, so even an unrecognised event costs one
        // context lookup and one clock read. The timestamp is the moment of formatting, not the
        // moment the source event happened.
        EventContext context = profileManager.getEventContext();
        long time = clockProvider.currentTimeMillis();
        // instanceof also matches subclasses, so an event goes to the first branch whose class it
        // extends. A new source type must be added both here and in AdEventTracker's getEventTypes
        // before it is formatted.
        if ( event instanceof AdLoadEvent )
        {
            // setEventContext and setTimestamp return the concrete builder type, which is why
            // fromEvent can follow them in the chain. The load, request and request-failure
            // builders also take the session id from the event's identifier. The other branches
            // leave the session id to BaseAdEvent's fallback from the ad.
            return new FormattedAdLoadEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (AdLoadEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof AdRequestEvent )
        {
            return new FormattedAdRequestEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (AdRequestEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof AdRequestFailureEvent )
        {
            return new FormattedAdRequestFailureEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (AdRequestFailureEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof BackToApplicationEvent )
        {
            // Back-to-application events and their errors use BackToAppEvent and
            // BackToAppErrorEvent, whose builders copy only the ad.
            return new BackToAppEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (BackToApplicationEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof BackToApplicationErrorEvent )
        {
            return new BackToAppErrorEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (BackToApplicationErrorEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof ClickEvent )
        {
            return new FormattedClickEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (ClickEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof ClickCoordinatesEvent )
        {
            return new ClickCoordEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (ClickCoordinatesEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof ClickErrorEvent )
        {
            return new FormattedClickErrorEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (ClickErrorEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof FromHtmlEvent )
        {
            // A FromHtmlEvent becomes a CustomEvent, and that class decides its category and data.
            return new CustomEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (FromHtmlEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof PageLoadEvent )
        {
            return new FormattedPageLoadEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (PageLoadEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof PageViewEvent )
        {
            return new FormattedPageViewEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (PageViewEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof PageViewErrorEvent )
        {
            return new FormattedPageViewErrorEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (PageViewErrorEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof ScreenImpressionEvent )
        {
            // A ScreenImpressionEvent is formatted by ScreenImpressionInfoEvent.
            return new ScreenImpressionInfoEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (ScreenImpressionEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof VideoTrackingEvent )
        {
            return new FormattedVideoTrackingEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (VideoTrackingEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof VideoErrorEvent )
        {
            // A VideoErrorEvent is formatted by VideoEventErrorEvent.
            return new VideoEventErrorEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (VideoErrorEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof WebViewRequestEvent )
        {
            // A WebViewRequestEvent is formatted by WebViewLoadingEvent.
            return new WebViewLoadingEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (WebViewRequestEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }
        else if ( event instanceof LabeledEvent )
        {
            // A LabeledEvent is formatted by WebViewLoadingErrorEvent.
            return new WebViewLoadingErrorEvent.Builder()
                    .setEventContext( context )
                    .setTimestamp( time )
                    .fromEvent( ( (LabeledEvent) event ) )
                    .build()
                    .toFormattedEvent();
        }

        // Reached for any event outside the 17 classes. That includes null, since instanceof is
        // false for null.
        return null;
    }
}
