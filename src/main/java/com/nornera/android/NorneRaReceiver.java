package com.nornera.android;

import android.content.Context;
import android.content.Intent;

/**
 * Forwards broadcasts to the receiver in the com.nornera.android.ads package.
 */
@Deprecated
public class NorneRaReceiver extends com.nornera.android.ads.NorneRaReceiver
{

    /**
     * Ignores the superclass handler and forwards to a new receiver on every broadcast, so nothing
     * is kept between calls.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Call the new broadcast receiver
        com.nornera.android.ads.NorneRaReceiver receiver =
                new com.nornera.android.ads.NorneRaReceiver();
        receiver.onReceive(context, intent);
    }

}
