/*
 * Records when and where the most recent press landed on a view, so callers can ask whether a
 * touch happened within the last two seconds. An installed touch listener stores the time and
 * point of each ACTION_DOWN.
 */
package com.nornera.android.ads.private_;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class TouchTracker
{

    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch( View v, MotionEvent event )
        {
            // Only the initial press is recorded; moves and releases leave both fields unchanged.
            if ( event.getAction() == MotionEvent.ACTION_DOWN )
            {
                lastTouchTime = SystemClock.elapsedRealtime();
                lastTouchPoint = new PointF( event.getX(), event.getY() );
            }
            // Returning false leaves the touch unconsumed, so the view's own touch and click
            // handling still runs.
            return false;
        }
    };

    private long lastTouchTime;

    private PointF lastTouchPoint;

    public TouchTracker( View view )
    {
        attachListener( view );
    }

    /**
     * A view holds one OnTouchListener, so this replaces any listener set before. Attaching to
     * several views shares one time and point between them, and the last press on any of them
     * wins.
     */
    public void attachListener( View view )
    {
        view.setOnTouchListener( touchListener );
    }

    public boolean wasTouchedRecently()
    {
        // Example: a press at 10,000 ms is recent at 11,500 but not at 12,000, because the
        // comparison is strict. Before any press, lastTouchTime is 0, so this is true only in the
        // first two seconds of elapsedRealtime.
        return ( SystemClock.elapsedRealtime() - lastTouchTime ) < 2000;
    }

    /**
     * Where the last press landed, in the pressed view's coordinates; null before the first one.
     */
    public PointF getLastTouchPoint()
    {
        return lastTouchPoint;
    }
}
